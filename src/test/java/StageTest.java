/*
 * Works on the live stage table the game loaded. The with helper therefore saves days used, charm
 * and the stage states around each body and puts them back, leaving the shared game as it was. The
 * first cases call check and resolve directly, and the last plays stage 0 through a real wheel to
 * watch paint.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Stage's rules, on the stage table that the game loaded from a.dat. */
public class StageTest {

	/** Runs body with the days used, charm and the three stage states set, then puts them back. */
	static void with(int days, int charm, int state0, int state1, Runnable body) throws Exception {
		ModelContestCanvas c = Game.title();
		int oldDays = c.playerStats[5], oldCharm = c.playerStats[10];
		byte old0 = c.stages[0].state, old1 = c.stages[1].state, old2 = c.stages[2].state;
		c.playerStats[5] = days;
		c.playerStats[10] = charm;
		c.stages[0].state = (byte) state0;
		c.stages[1].state = (byte) state1;
		// Stage 2 always starts unrun inside the body, and its old state is still put back
		// afterwards.
		c.stages[2].state = 0;
		try {
			body.run();
		} finally {
			c.playerStats[5] = oldDays;
			c.playerStats[10] = oldCharm;
			c.stages[0].state = old0;
			c.stages[1].state = old1;
			c.stages[2].state = old2;
		}
	}

	@Test
	public void checkHoldsOnlyWithinTheDaysAndConditions() throws Exception {
		ModelContestCanvas c = Game.start();
		// Stage 0 holds up to day 365 and needs charm of at least 10. Stage 2 has no charm
		// condition: it holds on day 0 but not on day 366.
		with(365, 10, 0, 0, () -> assertEquals(0, c.stages[0].check(c)));
		with(366, 10, 0, 0, () -> {
			assertEquals(-1, c.stages[0].check(c));
			assertEquals(-1, c.stages[2].check(c));
		});
		with(0, 9, 0, 0, () -> {
			assertEquals("charm under 10", -1, c.stages[0].check(c));
			assertEquals(2, c.stages[2].check(c));
		});
	}

	@Test
	public void checkAndResolveFollowTheChain() throws Exception {
		ModelContestCanvas c = Game.start();
		// With stage 0 run and stage 1 pending, check still reports 0 while resolve gives 1, the
		// stage that plays. With both run, neither can happen.
		with(100, 10, 1, 0, () -> {
			assertEquals(0, c.stages[0].check(c));
			assertEquals(1, Stage.resolve(0, c));
		});
		with(100, 10, 1, 1, () -> {
			assertEquals(-1, c.stages[0].check(c));
			assertEquals(-1, c.stages[1].check(c));
		});
		with(100, 10, 0, 0, () -> assertEquals(0, Stage.resolve(0, c)));
	}

	@Test
	public void paintShowsEachLineThenAddsTheEffects() throws Exception {
		ModelContestCanvas c = Game.newGame("小美");
		c.stages[0].state = 0;
		c.stages[1].state = 0;
		int emotion = c.playerStats[14], mood = c.playerStats[6];
		Game.choose(5, 1);
		Game.press(Game.FIVE);
		Game.waitFor(() -> c.overlayActive && c.dialogActive, 3000);
		assertEquals(0, c.stageIndex);
		// These are the dialog modes expected for stage 0's three lines, taken from its speakers
		// array.
		int[] modes = { -1, 0, 10 };
		for (int i = 0; i < 3; i++) {
			Game.waitFor(() -> c.dialogActive, 3000);
			assertEquals(c.stages[0].lines[i], c.dialogText);
			assertEquals(modes[i], c.dialogMode);
			// An unchanged spinCount over 300 ms shows the wheel is held while a stage line is
			// open.
			short spin = c.spinCount;
			Thread.sleep(300);
			assertEquals("the wheel waits", spin, c.spinCount);
			Game.press(Game.FIVE);
		}
		Game.waitFor(() -> !c.overlayActive, 3000);
		assertEquals(1, c.stages[0].state);
		assertEquals(0, c.stages[1].state);
		// Stage 0's effects, +5 to stat 14 and +3 to mood, come only after its last line. Stage 1
		// stays pending because paint marks only the stage it plays.
		assertEquals(emotion + 5, c.playerStats[14]);
		assertEquals(mood + 3, c.playerStats[6]);
		Game.finishEvent();
		assertEquals(7, c.stateStep);
	}
}
