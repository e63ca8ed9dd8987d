import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts GameMidlet once in MicroEmulator's headless device and drives its canvas with keys.
 */
public class Game {

	static ModelContestCanvas canvas;

	static synchronized ModelContestCanvas start() throws Exception {
		if (canvas == null) {
			Headless.main(new String[] { "--appclassloader", "system", "GameMidlet" });
			waitFor(() -> GameMidlet.instance != null && GameMidlet.instance.canvas != null, 10000);
			canvas = GameMidlet.instance.canvas;
			waitFor(() -> canvas.screenState == 1, 20000);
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
			Thread.sleep(20);
		}
	}
}
