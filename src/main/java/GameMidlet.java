/*
 * Starts the game by showing one canvas, which startApp builds only once, and by offering a name
 * box whose OK command writes the name into that canvas and switches back to it. The static
 * instance gives other code, the tests among it, a way to reach this MIDlet, its canvas and its
 * name box.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The program's start. It shows the game canvas, and newGameScreen asks for the player's name
 * when a new game begins.
 */
public class GameMidlet extends MIDlet implements CommandListener {

	static GameMidlet instance = null;
	ModelContestCanvas canvas = null;
	TextBox newGameScreen;
	Command okCommand;

	public GameMidlet() {
		instance = this;
		// The name box starts empty, takes any characters and allows at most six.
		newGameScreen = new TextBox("请输入名字", "", 6, TextField.ANY);
		okCommand = new Command("确定", Command.OK, 1);
		newGameScreen.addCommand(okCommand);
		newGameScreen.setCommandListener(this);
	}

	protected void startApp() {
		// startApp runs again when the app resumes after pauseApp, so the canvas and its game
		// state are built only on the first call and kept after that.
		if (canvas == null) {
			canvas = new ModelContestCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	/**
	 * The name typed becomes statNames[0], and play starts on the status screen as after a load.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			canvas.statNames[0] = newGameScreen.getString();
			canvas.screenState = 2;
			canvas.stateStep = 7;
			Display.getDisplay(this).setCurrent(canvas);
		}
	}
}
