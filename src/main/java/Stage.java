/*
 * A stage is filled row by row: each init call sizes its arrays, and the matching add calls then
 * fill them in order. check decides whether the stage may happen now and uses resolve to walk the
 * nextEvent chain. paint then plays the stage one dialog line per call. The canvas's overlayActive
 * and dialogActive flags decide when paint starts and when it moves on.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One row of the event table in a.dat. A stage can happen during an option's wheel when the days
 * used lie in its range and every condition holds; it then shows its lines as dialogs and adds
 * its effects when the last line closes. nextEvent chains stages into a story that goes on where
 * it stopped.
 */
public class Stage {

	byte actionIndex; // event row, -1 for any
	int rangeStart;
	int rangeEnd;
	int probability; // above 1000 checked first every time, else per mille
	byte state; // 0 not yet run, 1 run
	int nextEvent = -1;

	int conditions[][]; // playerStats index, least value
	int conditionCount;
	String lines[];
	int speakers[]; // the dialog mode of each line
	int lineCount;
	int effects[][]; // playerStats index, amount
	int effectCount;
	/**
	 * This is the next line to show. paint resets it to 0 whenever it finds the overlay closed, so
	 * a stage always plays from its first line.
	 */
	int lineIndex;

	void initConditions(int n) {
		conditions = new int[n][2];
		conditionCount = 0;
	}

	/**
	 * Each add must follow its init and come fewer than n times after it, because the index is
	 * simply conditionCount.
	 */
	void addCondition(int stat, int least) {
		conditions[conditionCount][0] = stat;
		conditions[conditionCount][1] = least;
		conditionCount++;
	}

	void initLines(int n) {
		lines = new String[n];
		speakers = new int[n];
		lineCount = 0;
	}

	void addLine(String text, int speaker) {
		lines[lineCount] = text;
		speakers[lineCount] = speaker;
		lineCount++;
	}

	void initEffects(int n) {
		effects = new int[n][2];
		effectCount = 0;
	}

	void addEffect(int stat, int amount) {
		effects[effectCount][0] = stat;
		effects[effectCount][1] = amount;
		effectCount++;
	}

	/**
	 * Returns this stage's index in c.stages when it can happen now, else -1.
	 */
	int check(ModelContestCanvas c) {
		// Both ends of the range count: with a range of 0 to 365, day 365 passes and day 366
		// fails.
		if (c.playerStats[5] < rangeStart || c.playerStats[5] > rangeEnd)
			return -1;
		for (int i = 0; i < conditionCount; i++) {
			if (c.playerStats[conditions[i][0]] < conditions[i][1])
				return -1;
		}
		// The stage finds its own index by identity. It returns that index, not the resolved one,
		// so a stage that has run but whose successor is pending still reports itself, for example
		// 0 with stage 1 pending.
		for (int i = 0; i < c.stages.length; i++) {
			if (c.stages[i] == this)
				return resolve(i, c) >= 0 ? i : -1;
		}
		return -1;
	}

	/**
	 * Follows nextEvent from index past every stage that has run; -1 when the whole chain has.
	 */
	static int resolve(int index, ModelContestCanvas c) {
		// With stage 0 run and its nextEvent 1 not yet run, resolve(0) gives 1. Once stage 1 has
		// run too and its nextEvent is -1, it gives -1.
		while (index >= 0 && c.stages[index].state != 0) {
			index = c.stages[index].nextEvent;
		}
		return index;
	}

	/**
	 * Shows the next line whenever no dialog is open; after the last one, applies the effects and
	 * closes the overlay so the wheel goes on.
	 */
	void paint(ModelContestCanvas c, Graphics g) {
		if (!c.overlayActive) {
			c.overlayActive = true;
			lineIndex = 0;
		}
		// Nothing advances while a dialog is open, so each line waits for the player to close the
		// one before it.
		if (c.dialogActive)
			return;
		if (lineIndex < lineCount) {
			c.showDialog(lines[lineIndex], speakers[lineIndex]);
			lineIndex++;
			return;
		}
		// This is reached on the call after the last dialog closes. Effects are plain additions:
		// an effect of (6, 3) raises playerStats[6] by 3.
		for (int i = 0; i < effectCount; i++) {
			c.playerStats[effects[i][0]] += effects[i][1];
		}
		state = 1;
		c.overlayActive = false;
	}
}
