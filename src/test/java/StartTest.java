/*
 * Runs first in the suite, so Game.title here also launches and loads the game. The cases check
 * what loading leaves behind, then each title menu item, ending with load before any save exists.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** From the start: title menu, new game, help and about, load with no save. */
public class StartTest {

	@Test
	public void startLoadsEverythingAndShowsTheTitleMenu() throws Exception {
		ModelContestCanvas c = Game.title();
		assertEquals(3, c.stages.length);
		assertNotNull(c.titleImage);
		assertNotNull(c.laceImage);
		assertNotNull(c.npcImage);
		assertEquals(16, c.wheelImages.length);
		assertNotNull(c.wheelImages[15]);
		// The menu wraps both ways: UP twice from 1 goes to 0 and then 4, and DOWN from 4 goes
		// back to 0.
		Game.press(Game.DOWN);
		assertEquals(1, c.menuIndex);
		Game.press(Game.UP);
		Game.press(Game.UP);
		assertEquals(4, c.menuIndex);
		Game.press(Game.DOWN);
		assertEquals(0, c.menuIndex);
	}

	@Test
	public void newGameTakesTheNameAndStartsFresh() throws Exception {
		ModelContestCanvas c = Game.newGame("小美");
		assertEquals("小美", c.statNames[0]);
		assertEquals(7, c.stateStep);
		assertSame(c, Display.getDisplay(GameMidlet.instance).getCurrent());
		// A new game starts at location 5 with no days used and 3000 money.
		assertEquals(5, c.playerStats[0]);
		assertEquals(0, c.playerStats[5]);
		assertEquals(3000, c.playerStats[9]);
	}

	@Test
	public void helpAndAboutPageOnAndBack() throws Exception {
		ModelContestCanvas c = Game.title();
		Game.menuTo(2);
		Game.press(Game.FIVE);
		assertEquals(3, c.stateStep);
		// Help is step 3. DOWN from page 0 gives page 1, select and then the left soft key land on
		// page 3, and UP steps back to 2. Leaving resets pageIndex to 0.
		Game.press(Game.DOWN);
		assertEquals(1, c.pageIndex);
		Game.press(Game.FIVE);
		Game.press(Game.SOFT_LEFT);
		assertEquals(3, c.pageIndex);
		Game.press(Game.UP);
		assertEquals(2, c.pageIndex);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(0, c.stateStep);
		assertEquals(0, c.pageIndex);
		Game.menuTo(3);
		Game.press(Game.FIVE);
		assertEquals(4, c.stateStep);
		// About is step 4 and has a single page.
		Game.press(Game.DOWN);
		assertEquals("a one-page text steps back", 0, c.pageIndex);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(0, c.stateStep);
		assertEquals(1, c.screenState);
	}

	@Test
	public void loadWithNoSaveShowsANotice() throws Exception {
		ModelContestCanvas c = Game.title();
		// With the save removed, loading shows a notice and the game stays on the title menu.
		if (RecordStore.listRecordStores() != null)
			RecordStore.deleteRecordStore("sunx_sg");
		Game.menuTo(1);
		Game.press(Game.FIVE);
		assertTrue(c.dialogActive);
		assertTrue(c.dialogText.contains("没有进度"));
		Game.closeDialogs();
		assertEquals(1, c.screenState);
		assertEquals(0, c.stateStep);
	}
}
