/*
 * Sets stats directly with set and replays single contest rounds by rewinding eventStep. This lets
 * each score be checked on chosen numbers without playing a whole game. The other cases pin down
 * money limits, swapping clothes, the wheel's bounds and the avatar's pixels.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules that play rests on. */
public class RulesTest {

	static final int FIVE = Game.FIVE;

	/**
	 * pairs alternates a playerStats index and a value, so its length must be even.
	 */
	static void set(ModelContestCanvas c, int... pairs) {
		for (int i = 0; i < pairs.length; i += 2)
			c.playerStats[pairs[i]] = pairs[i + 1];
	}

	/** Replays contest round (1 to 3) on the stats that stand now and returns its score. */
	static int round(ModelContestCanvas c, int round) throws Exception {
		// Round r starts from eventStep 2r - 1, and the right soft key moves it to 2r and sets
		// contestScore. Round 2, for instance, goes from 3 to 4.
		c.eventStep = (byte) (2 * round - 1);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(2 * round, c.eventStep);
		return c.contestScore;
	}

	@Test
	public void contestRoundScores() throws Exception {
		ModelContestCanvas c = Game.toContest();
		set(c, 10, 1000, 11, 500, 13, 600, 14, 700);
		assertEquals(80, round(c, 1));
		set(c, 10, 790);
		assertEquals("a missed minimum cuts a quarter", 58, round(c, 1));
		// A score under 60 fails the round and sets the failure text; 58 here.
		assertEquals("对不起,你比赛失败了！", c.contestText);
		set(c, 16, 1040, 17, 1040, 18, 1040);
		assertEquals(60, round(c, 2));
		set(c, 18, 340);
		assertEquals(35, round(c, 2));
		set(c, 12, 2400);
		// Stat 12 at 2400 gives 80 in round 3, where 3030 in PlayTest gave 101.
		assertEquals(80, round(c, 3));
		Game.waitFor(() -> c.scoreCounter == c.contestScore, 60000);
		Game.press(FIVE);
		assertEquals(7, c.eventStep);
		assertEquals("超级模特第5名", c.statNames[1]);
	}

	@Test
	public void aFailedRoundPicksACareerEnding() throws Exception {
		ModelContestCanvas c = Game.toContest();
		// Each case raises stats from a baseline of 100 so that the round fails. Charm 3100 gives
		// the actress, intelligence 1600 graduate study, stat 13 sport, stat 14 social work and
		// money 10000 business; no raise gives the office job. The all-high first case gives the
		// leader.
		int[][] cases = { { 10, 3100, 11, 700, 13, 600, 14, 700 }, { 10, 3100 }, { 11, 1600 },
				{ 13, 1600 }, { 14, 1600 }, { 9, 10000 }, {} };
		String[] endings = { "女领导", "著名演员", "研究生", "运动冠军", "社会工作者", "女企业家", "公司白领" };
		for (int i = 0; i < cases.length; i++) {
			set(c, 9, 0, 10, 100, 11, 100, 13, 100, 14, 100, 16, 100, 17, 100, 18, 100);
			set(c, cases[i]);
			// Case 0 is played as round 2, where stats 16 to 18 stay at 100.
			round(c, i == 0 ? 2 : 1);
			assertTrue(c.contestScore < 60);
			Game.waitFor(() -> c.scoreCounter == c.contestScore, 60000);
			Game.press(FIVE);
			assertEquals(7, c.eventStep);
			assertEquals(endings[i], c.statNames[1]);
			assertTrue(c.contestText.startsWith("小美" + c.contestTexts[6]));
		}
	}

	@Test
	public void moneyChecksInTheOptionListAndTheShops() throws Exception {
		ModelContestCanvas c = Game.newGame("小美");
		// Money equal to the price passes: 300 against 300 clears moneyShortFlag and gives
		// purchaseState 2. The two right soft keys then back out.
		c.playerStats[9] = 300;
		Game.choose(2, 1); // 美容护肤 costs 300
		assertEquals(0, c.moneyShortFlag);
		assertEquals(2, c.purchaseState);
		Game.press(Game.SOFT_RIGHT);
		Game.press(Game.SOFT_RIGHT);
		// 188 against 188 buys the item and leaves 0.
		c.playerStats[9] = 188;
		Game.buy(2, 0); // 学生发型 costs 188
		assertEquals(0, c.playerStats[9]);
		assertEquals(0, c.playerStats[2]);
	}

	@Test
	public void wardrobeTakesTheOldItemOffAndPutsTheNewOneOn() throws Exception {
		ModelContestCanvas c = Game.newGame("小美");
		// -2 marks items owned but not worn, so top 1 and the first lower item are available
		// without buying them.
		c.clothSlots[1] = -2;
		c.shoeSlots[0] = -2;
		int charm = c.playerStats[10], intelligence = c.playerStats[11];
		Game.press(Game.DOWN);
		Game.press(FIVE);
		Game.press(FIVE); // wear top 1
		Game.press(Game.RIGHT);
		Game.press(FIVE);
		Game.press(FIVE); // back to top 0
		assertEquals(0, c.playerStats[3]);
		assertEquals(-2, c.clothSlots[1]);
		// Wearing top 1 and then top 0 again leaves charm where it was, so taking an item off
		// subtracts exactly what putting it on added.
		assertEquals(charm, c.playerStats[10]);
		Game.press(Game.DOWN);
		Game.press(FIVE);
		Game.press(FIVE); // the first lower item takes nothing off
		// Nothing lower was worn before, so only the new item's 800 charm and 200 intelligence are
		// added.
		assertEquals(0, c.playerStats[4]);
		assertEquals(-1, c.shoeSlots[0]);
		assertEquals(charm + 800, c.playerStats[10]);
		assertEquals(intelligence + 200, c.playerStats[11]);
	}

	@Test
	public void wheelKeepsStatsWithinBoundsAndChargesForWeight() throws Exception {
		ModelContestCanvas c = Game.newGame("小美");
		for (int weight : new int[] { 12000, 7000 }) {
			set(c, 6, 90, 7, 50, 8, 2, 15, weight);
			Game.run(2, 4); // 自助餐厅: mood and stamina +30, grades -3
			assertEquals(100, c.playerStats[6]);
			assertEquals("stamina +30, less 5 for weight", 75, c.playerStats[7]);
			assertEquals(0, c.playerStats[8]);
		}
	}

	@Test
	public void avatarShowsTheFaceForMoodAndBlink() throws Exception {
		ModelContestCanvas c = Game.title();
		Image screen = Image.createImage(176, 208);
		int[] pixel = new int[1];
		// Each case gives mood, blinkCounter and the colour expected at pixel (20, 12). Mood 70
		// with blinkCounter 20 draws the same colour as mood 90.
		int[][] cases = { { 90, 0, 0xf0c8b4 }, { 70, 0, 0xfadcc8 }, { 70, 20, 0xf0c8b4 } };
		for (int[] t : cases) {
			c.playerStats[6] = t[0];
			c.blinkCounter = (byte) t[1];
			c.drawPlayerAvatar(screen.getGraphics(), 0, 0, 0);
			// getRGB returns alpha in the top byte, which is masked off before the comparison.
			screen.getRGB(pixel, 0, 1, 20, 12, 1, 1);
			assertEquals(t[2], pixel[0] & 0xffffff);
		}
	}
}
