/*
 * Play cases, each starting from Game.newGame or Game.toContest: a fresh name, 3000 money and
 * every stage marked run. Each case then checks the canvas's public fields after play driven by
 * keys. The cases share one running game. Any field set directly that a new game does not reset,
 * such as a stage's probability, is put back in finally.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Play, each case from a new game, driven with keys. */
public class PlayTest {

	static final int FIVE = Game.FIVE;

	@Test
	public void mapMovesAmongLocationsAndShowsTheDate() throws Exception {
		ModelContestCanvas c = Game.newGame("小美");
		Game.press(Game.SOFT_RIGHT);
		assertEquals(0, c.stateStep);
		// Five LEFT presses start from location 5. The map stops at location 1 rather than
		// wrapping, so the last press stays on 1, hence Math.max(loc, 1).
		for (int loc = 4; loc >= 0; loc--) {
			Game.press(Game.LEFT);
			Game.waitFor(() -> c.menuScrollDir == 0, 3000);
			assertEquals(Math.max(loc, 1), c.playerStats[0]);
		}
		// With no days used, currentDate is the 1st of a month in 2006.
		Calendar date = Calendar.getInstance();
		date.setTime(c.currentDate);
		assertEquals(2006, date.get(Calendar.YEAR));
		assertEquals(1, date.get(Calendar.DAY_OF_MONTH));
		// The right soft key switches between the map (step 0) and the status screen (step 7).
		// After going back to the map, the left soft key opens the pause menu, step 6.
		Game.press(Game.SOFT_RIGHT);
		assertEquals(7, c.stateStep);
		Game.press(Game.SOFT_RIGHT);
		Game.press(Game.SOFT_LEFT);
		assertEquals(6, c.stateStep);
	}

	@Test
	public void activityRunsTheWheelAndNeedsTheMoney() throws Exception {
		ModelContestCanvas c = Game.newGame("小美");
		int intelligence = c.playerStats[11];
		// 上课学习 spends three days and sets playerStats[8] to 100. The day notice then shows 362,
		// which is 365 - 3.
		Game.run(4, 0); // 上课学习
		assertEquals(3, c.playerStats[5]);
		assertEquals(100, c.playerStats[8]);
		assertTrue(c.playerStats[11] >= intelligence + 5);
		assertEquals(7, c.stateStep);
		assertTrue(c.dialogText.startsWith("新的一天开始了"));
		assertTrue(c.dialogText.contains("362"));
		// 299 is one below the 300 that 美容护肤 costs, as RulesTest checks, so moneyShortFlag is set
		// and purchaseState stays 0. Confirming goes to step 5 and leaves the money as it was.
		c.playerStats[9] = 299;
		Game.choose(2, 1); // 美容护肤
		assertEquals(1, c.moneyShortFlag);
		assertEquals(0, c.purchaseState);
		Game.press(FIVE);
		assertEquals(5, c.stateStep);
		assertEquals(299, c.playerStats[9]);
	}

	@Test
	public void shopsSellWithEnoughMoney() throws Exception {
		ModelContestCanvas c = Game.newGame("小美");
		int money = c.playerStats[9], charm = c.playerStats[10], fame = c.playerStats[12];
		Game.buy(2, 0); // 美发设计
		// A bought hairstyle is worn at once. Across the slot arrays, -1 marks the worn item and
		// -2 an item owned but not worn.
		assertEquals(0, c.playerStats[2]);
		assertEquals(-1, c.hairSlots[0]);
		assertEquals(1, c.hairSlots[1]);
		assertEquals(charm + 300, c.playerStats[10]);
		Game.buy(2, 2); // 名牌服装店
		assertEquals(-2, c.clothSlots[1]);
		Game.buy(2, 3); // 流行时装店
		assertEquals(-2, c.shoeSlots[0]);
		Game.buy(3, 0); // 娱乐表演
		assertTrue(c.playerStats[12] >= fame + 40);
		// The four prices 188, 499, 488 and 200 add up to 1375, which is taken off the starting
		// money.
		assertEquals(money - 188 - 499 - 488 - 200, c.playerStats[9]);
		// 100 is below the clothes item's price, so the two selects end in purchaseState 4 rather
		// than a sale, and nothing changes.
		c.playerStats[9] = 100;
		Game.choose(2, 2);
		assertEquals(1, c.stateStep);
		Game.press(FIVE);
		Game.press(FIVE);
		assertEquals(4, c.purchaseState);
		assertEquals(1, c.stateStep);
		assertEquals(1, c.clothSlots[2]);
		assertEquals(100, c.playerStats[9]);
	}

	@Test
	public void statusScreenPagesAndWardrobe() throws Exception {
		ModelContestCanvas c = Game.newGame("小美");
		Game.buy(2, 2);
		Game.closeDialogs();
		// Status tabs: RIGHT and LEFT move between tabs 0 and 1, and DOWN from 0 gives tab 2.
		// Select opens list 4, where select on an owned top moves the -1 mark from slot 0 to slot
		// 1 and adds that top's 600 charm and 200 strength.
		Game.press(Game.RIGHT);
		assertEquals(1, c.clothesTab);
		Game.press(Game.LEFT);
		Game.press(Game.DOWN);
		assertEquals(2, c.clothesTab);
		int charm = c.playerStats[10], strength = c.playerStats[13];
		Game.press(FIVE);
		assertEquals(4, c.clothesTab);
		Game.press(FIVE);
		assertEquals(1, c.playerStats[3]);
		assertEquals(-1, c.clothSlots[1]);
		assertEquals(-2, c.clothSlots[0]);
		assertEquals(charm + 600, c.playerStats[10]);
		assertEquals(strength + 200, c.playerStats[13]);
		Game.press(Game.DOWN);
		assertEquals(3, c.clothesTab);
	}

	@Test
	public void prayerSavesTheGame() throws Exception {
		ModelContestCanvas c = Game.newGame("小芳");
		// Removes any old save, so the single record found afterwards must come from the prayer.
		if (RecordStore.listRecordStores() != null)
			RecordStore.deleteRecordStore("sunx_sg");
		Game.run(5, 2); // 祈祷
		RecordStore store = RecordStore.openRecordStore("sunx_sg", false);
		assertEquals(1, store.getNumRecords());
		// The record starts with the name, as written by writeUTF.
		assertEquals("小芳", new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF());
		store.closeRecordStore();
	}

	@Test
	public void loadBringsTheSavedGameBack() throws Exception {
		ModelContestCanvas c = Game.newGame("小芳");
		c.playerStats[9] = 1234;
		Game.run(5, 2);
		int[] stats = c.playerStats.clone();
		stats[5] -= 1; // saved before the prayer's day was added
		byte[] hair = c.hairSlots.clone();
		Game.newGame("别人");
		// Both values differ from the save, so matching values after the load show they came from
		// the record.
		c.hairSlots[0] = -1;
		c.stages[1].state = 0;
		Game.title();
		Game.menuTo(1);
		Game.press(FIVE);
		assertEquals(2, c.screenState);
		assertEquals(7, c.stateStep);
		assertEquals("小芳", c.statNames[0]);
		assertArrayEquals(stats, c.playerStats);
		assertArrayEquals(hair, c.hairSlots);
		assertEquals(1, c.stages[1].state);
		Game.closeDialogs();
		// Loading from the pause menu (item 1) works as well: money set to 1 goes back to the
		// saved 1234.
		c.playerStats[9] = 1;
		Game.press(Game.SOFT_RIGHT);
		Game.press(Game.SOFT_LEFT);
		Game.menuTo(1);
		Game.press(FIVE);
		assertEquals(7, c.stateStep);
		assertEquals(1234, c.playerStats[9]);
	}

	@Test
	public void pauseMenuItemsAndHiding() throws Exception {
		ModelContestCanvas c = Game.newGame("小美");
		Game.press(Game.SOFT_RIGHT);
		Game.press(Game.SOFT_LEFT);
		Game.menuTo(0);
		Game.press(FIVE);
		assertEquals(0, c.stateStep);
		Game.press(Game.SOFT_LEFT);
		Game.menuTo(2);
		Game.press(FIVE);
		assertEquals(3, c.pauseSubState);
		Game.press(Game.SOFT_RIGHT);
		Game.menuTo(3);
		Game.press(FIVE);
		assertEquals(4, c.pauseSubState);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(0, c.pauseSubState);
		Game.menuTo(0);
		Game.press(FIVE);
		assertEquals(0, c.stateStep);
		// Hiding the canvas while on the map brings it back on the pause menu, step 6.
		Game.hideAndShow();
		assertEquals(6, c.stateStep);
		Game.menuTo(0);
		Game.press(FIVE);
		int money = c.playerStats[9];
		Game.choose(2, 0); // 美发设计: hidden while its wheel runs, the event still ends
		Game.press(FIVE);
		Game.press(FIVE);
		Game.hideAndShow();
		Game.finishEvent();
		assertEquals(0, c.playerStats[2]);
		assertEquals(money - 188, c.playerStats[9]);
		Game.closeDialogs();
		Game.press(Game.SOFT_RIGHT);
		Game.press(Game.SOFT_LEFT);
		Game.menuTo(4);
		Game.press(FIVE);
		assertEquals(1, c.screenState);
	}

	@Test
	public void storyEventsComeDuringActivities() throws Exception {
		ModelContestCanvas c = Game.newGame("小美");
		// Stage 0 stays run and stage 1 is pending, so the chain from stage 0 resolves to 1 and
		// stage 1 plays.
		c.stages[1].state = 0;
		Game.choose(5, 1); // 网上聊天, after stage 0 has run
		Game.press(FIVE);
		Game.waitFor(() -> c.overlayActive, 3000);
		assertEquals(1, c.stageIndex);
		assertEquals(c.stages[1].lines[0], c.dialogText);
		Game.finishEvent();
		assertEquals(1, c.stages[1].state);
		c.stages[2].state = 0;
		// 1000 per mille gives stage 2 the full chance for this try. The finally block puts back
		// the table's 300 so that later cases are not affected.
		c.stages[2].probability = 1000;
		int money = c.playerStats[9];
		try {
			Game.choose(5, 0); // 睡个懒觉
			Game.press(FIVE);
			Game.waitFor(() -> c.overlayActive, 3000);
			assertEquals(2, c.stageIndex);
			Game.finishEvent();
		} finally {
			c.stages[2].probability = 300;
		}
		// Stage 2's effect adds 50, so 睡个懒觉 by itself must leave the money unchanged.
		assertEquals(money + 50, c.playerStats[9]);
	}

	@Test
	public void contestRunsThreeRoundsToTheWinningEnding() throws Exception {
		ModelContestCanvas c = Game.toContest();
		Game.hideAndShow();
		assertEquals(10, c.stateStep);
		// These are pairs of stat index and value. They give round scores of 61, 60 and 101;
		// RulesTest covers the smaller cases.
		int[] stats = { 10, 1200, 11, 420, 13, 400, 14, 420, 16, 1040, 17, 1040, 18, 1040, 12, 3030 };
		for (int i = 0; i < stats.length; i += 2)
			c.playerStats[stats[i]] = stats[i + 1];
		int[] scores = { 61, 60, 101 };
		for (int round = 0; round < 3; round++) {
			// Only round 0 needs an extra right soft key to leave the contest's opening. The
			// rounds then move eventStep to 2, 4 and 6.
			if (round == 0)
				Game.press(Game.SOFT_RIGHT);
			Game.press(Game.SOFT_RIGHT);
			assertEquals(2 + 2 * round, c.eventStep);
			assertEquals(scores[round], c.contestScore);
			Thread.sleep(500);
			// After half a second the counter is only part of the way up: it climbs toward
			// contestScore over many frames.
			assertTrue(c.scoreCounter > 0 && c.scoreCounter < c.contestScore);
			Game.waitFor(() -> c.scoreCounter == c.contestScore, 60000);
			Game.press(FIVE);
		}
		assertEquals(7, c.eventStep);
		assertEquals("比赛成功", c.statNames[1]);
		// Once scoreCounter passes 240 the ending has scrolled far enough to take the key back to
		// the title.
		Game.waitFor(() -> c.scoreCounter > 240, 60000);
		c.keyPressed(Game.SOFT_RIGHT);
		Game.waitFor(() -> c.screenState == 1, 3000);
	}
}
