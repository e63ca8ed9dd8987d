import javax.microedition.lcdui.Display;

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
		waitFor(() -> canvas.pendingKey == 8888, 3000);
		Thread.sleep(200);
	}

	static void closeDialogs() throws InterruptedException {
		while (canvas.dialogActive)
			press(FIVE);
	}

	/** Moves the title or pause menu cursor to item. */
	static void menuTo(int item) throws InterruptedException {
		while (canvas.menuIndex != item)
			press(DOWN);
	}

	/** From the title, the map or the status screen back to the title menu. */
	static ModelContestCanvas title() throws Exception {
		start();
		closeDialogs();
		if (canvas.screenState == 2) {
			if (canvas.stateStep == 7)
				press(SOFT_RIGHT);
			press(SOFT_LEFT);
			menuTo(4);
			press(FIVE);
			waitFor(() -> canvas.screenState == 1, 3000);
		}
		menuTo(0);
		return canvas;
	}

	/** Starts a new game named name and waits on its status screen. */
	static ModelContestCanvas newGame(String name) throws Exception {
		title();
		press(FIVE);
		GameMidlet m = GameMidlet.instance;
		waitFor(() -> Display.getDisplay(m).getCurrent() == m.newGameScreen, 3000);
		m.newGameScreen.setString(name);
		m.commandAction(m.okCommand, m.newGameScreen);
		waitFor(() -> canvas.screenState == 2 && canvas.isShown(), 3000);
		return canvas;
	}

	/** From the status screen or the map to location loc, then 5 on its option opt. */
	static void choose(int loc, int opt) throws InterruptedException {
		closeDialogs();
		if (canvas.stateStep == 7)
			press(SOFT_RIGHT);
		while (canvas.playerStats[0] != loc) {
			press(canvas.playerStats[0] < loc ? RIGHT : LEFT);
			waitFor(() -> canvas.menuScrollDir == 0, 3000);
		}
		press(FIVE);
		waitFor(() -> canvas.listReveal == -1, 3000);
		while (canvas.playerStats[1] != opt)
			press(DOWN);
		press(FIVE);
	}

	/** Lets a running wheel end, closing every dialog on the way. */
	static void finishEvent() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (canvas.stateStep == 8 && System.currentTimeMillis() < end) {
			if (canvas.dialogActive)
				press(FIVE);
			Thread.sleep(20);
		}
		if (canvas.stateStep == 8)
			throw new AssertionError("the wheel did not end");
	}
}
