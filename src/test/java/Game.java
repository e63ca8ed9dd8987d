/*
 * Test helpers that share one static canvas. start launches the emulator only on its first call,
 * and every other helper assumes it has run. press is the basic step. The navigation helpers build
 * on it and poll the canvas's fields through waitFor, so they follow the game's own pace instead
 * of fixed guesses.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.microemu.app.Headless;

/**
 * Starts GameMidlet once in MicroEmulator's headless device and drives its canvas with the
 * game's own key codes, as a player would.
 */
public class Game {

	static final int UP = ModelContestCanvas.keyUp, DOWN = ModelContestCanvas.keyDown,
			LEFT = ModelContestCanvas.keyLeft, RIGHT = ModelContestCanvas.keyRight,
			SOFT_LEFT = ModelContestCanvas.keySoftLeft, SOFT_RIGHT = ModelContestCanvas.keySoftRight,
			FIVE = ModelContestCanvas.keySelect;

	static ModelContestCanvas canvas;

	/**
	 * This is synchronized and guarded by the null check, so the emulator starts once per JVM and
	 * later callers get the same canvas. The last wait, up to 30 s, lets loading reach the title,
	 * screenState 1, before any key is sent.
	 */
	static synchronized ModelContestCanvas start() throws Exception {
		if (canvas == null) {
			Headless.main(new String[] { "--appclassloader", "system", "GameMidlet" });
			waitFor(() -> GameMidlet.instance != null && GameMidlet.instance.canvas != null, 10000);
			canvas = GameMidlet.instance.canvas;
			waitFor(() -> canvas.screenState == 1, 30000);
		}
		return canvas;
	}

	interface Condition {
		boolean holds();
	}

	/**
	 * Polls every 10 ms and throws AssertionError once millis have passed, so a game that hangs
	 * fails the test instead of blocking it. The condition is read on the test thread while the
	 * game changes the fields it reads.
	 */
	static void waitFor(Condition c, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}

	/** Presses a key, waits until a frame has taken it, then lets that frame finish. */
	static void press(int key) throws InterruptedException {
		canvas.keyPressed(key);
		// pendingKey going back to 8888 marks the key as taken.
		waitFor(() -> canvas.pendingKey == 8888, 3000);
		Thread.sleep(200);
	}

	static void closeDialogs() throws InterruptedException {
		// Presses select until no dialog is open. The limit of 20 presses turns a dialog that
		// never closes into a failure.
		for (int i = 0; canvas.dialogActive; i++) {
			if (i == 20)
				throw new AssertionError("the dialog stays open");
			press(FIVE);
		}
	}

	/** Another screen comes over the game, as a call would, and goes again. */
	static void hideAndShow() throws InterruptedException {
		Display display = Display.getDisplay(GameMidlet.instance);
		// Showing a Form takes the canvas off the display, which makes MIDP call its hideNotify.
		// Showing the canvas again calls showNotify. The sleeps give the game loop time to react
		// to each change.
		display.setCurrent(new Form("来电"));
		waitFor(() -> !canvas.isShown(), 3000);
		Thread.sleep(300);
		display.setCurrent(canvas);
		waitFor(canvas::isShown, 3000);
		Thread.sleep(300);
	}

	/** Moves the title or pause menu cursor to item. */
	static void menuTo(int item) throws InterruptedException {
		// Only DOWN is pressed, and it wraps round the five items, so any item is reached within
		// five presses.
		for (int i = 0; canvas.menuIndex != item; i++) {
			if (i == 5)
				throw new AssertionError("no menu item " + item);
			press(DOWN);
		}
	}

	/** From wherever the game stands back to the title menu. */
	static ModelContestCanvas title() throws Exception {
		start();
		// Each pass handles the step the game is on. It closes dialogs, lets a wheel (step 8) end,
		// leaves an ending (step 10), or on the map (step 0) opens the pause menu and chooses item
		// 4. Anything else goes back with the right soft key. Ten passes bound the loop.
		for (int i = 0; canvas.screenState == 2; i++) {
			if (i == 10)
				throw new AssertionError("no way back to the title");
			closeDialogs();
			if (canvas.stateStep == 8) {
				finishEvent();
			} else if (canvas.stateStep == 10) {
				// This is sent without press, because press would time out waiting for pendingKey
				// while the ending scrolls. The 60 s wait covers the scroll.
				canvas.keyPressed(SOFT_RIGHT); // the ending takes it once it has scrolled
				waitFor(() -> canvas.screenState == 1, 60000);
			} else if (canvas.stateStep == 0) {
				press(SOFT_LEFT);
				menuTo(4);
				press(FIVE);
			} else {
				press(SOFT_RIGHT);
			}
		}
		// This leaves the cursor on item 0, which newGame opens with a single select.
		menuTo(0);
		return canvas;
	}

	/**
	 * Starts a new game named name and waits on its status screen. Every stage is marked run, so
	 * no story event comes unless a test asks for it.
	 */
	static ModelContestCanvas newGame(String name) throws Exception {
		title();
		press(FIVE);
		GameMidlet m = GameMidlet.instance;
		waitFor(() -> Display.getDisplay(m).getCurrent() == m.newGameScreen, 3000);
		m.newGameScreen.setString(name);
		// Calls the listener directly, just as choosing OK on the name box would.
		m.commandAction(m.okCommand, m.newGameScreen);
		waitFor(() -> canvas.screenState == 2 && canvas.isShown(), 3000);
		for (int i = 0; i < canvas.stages.length; i++)
			canvas.stages[i].state = 1;
		return canvas;
	}

	/** From the status screen or the map to location loc, then 5 on its option opt. */
	static void choose(int loc, int opt) throws InterruptedException {
		closeDialogs();
		// Step 7 is the status screen, and the right soft key leaves it for the map. There LEFT
		// and RIGHT change playerStats[0], the location.
		if (canvas.stateStep == 7)
			press(SOFT_RIGHT);
		for (int i = 0; canvas.playerStats[0] != loc; i++) {
			if (i == 5)
				throw new AssertionError("no location " + loc);
			// Moves one location per press and waits for menuScrollDir to reach 0, the end of the
			// scroll, before the next press.
			press(canvas.playerStats[0] < loc ? RIGHT : LEFT);
			waitFor(() -> canvas.menuScrollDir == 0, 3000);
		}
		press(FIVE);
		// The option cursor is playerStats[1], and DOWN moves it only once listReveal has reached
		// -1.
		waitFor(() -> canvas.listReveal == -1, 3000);
		for (int i = 0; canvas.playerStats[1] != opt; i++) {
			if (i == 6)
				throw new AssertionError("no option " + opt);
			press(DOWN);
		}
		press(FIVE);
	}

	/** Lets a running wheel end, closing every dialog on the way. */
	static void finishEvent() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		// Selects through every dialog while stateStep stays 8, for up to 30 s. The 20 ms sleep
		// keeps the loop from spinning.
		while (canvas.stateStep == 8 && System.currentTimeMillis() < end) {
			if (canvas.dialogActive)
				press(FIVE);
			Thread.sleep(20);
		}
		if (canvas.stateStep == 8)
			throw new AssertionError("the wheel did not end");
	}

	/** Runs option opt at location loc with yes, through to the end of its wheel. */
	static void run(int loc, int opt) throws InterruptedException {
		choose(loc, opt);
		press(FIVE);
		finishEvent();
	}

	/** Buys the first item of the shop at option opt of location loc, through its wheel. */
	static void buy(int loc, int opt) throws InterruptedException {
		choose(loc, opt);
		press(FIVE);
		press(FIVE);
		finishEvent();
	}

	/** A new game on its last day, then a one-day option, which opens the contest. */
	static ModelContestCanvas toContest() throws Exception {
		newGame("小美");
		// 364 days used leaves one day. Location 5, option 0 (睡个懒觉 in PlayTest) spends it, and the
		// game then moves to the contest, step 10.
		canvas.playerStats[5] = 364;
		run(5, 0);
		waitFor(() -> canvas.stateStep == 10, 3000);
		return canvas;
	}
}
