/*
 * Picks title menu item 4 with the select key. It then waits until the canvas's static running
 * flag clears and the emulator no longer reports this MIDlet as current.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Runs last: exiting ends the game. */
public class ExitTest {

	@Test
	public void exitEndsTheLoopAndTheMidlet() throws Exception {
		ModelContestCanvas c = Game.title();
		Game.menuTo(4);
		c.keyPressed(Game.FIVE);
		Game.waitFor(() -> !ModelContestCanvas.running, 3000);
		Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != GameMidlet.instance, 3000);
	}
}
