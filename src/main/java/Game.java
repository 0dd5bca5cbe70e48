/*
 * Drives the game from a menu: showPauseMenu builds an implicit List whose rows map through
 * menuModes to mode numbers, and commandAction either returns to the canvas, quits the MIDlet or
 * hands the mode to the thread running run. That thread sleeps on this object's monitor until
 * nextMode is non-zero, copies it into state, shows the canvas and calls its startGame, then waits
 * again once that returns. The class also holds the shown texts and helpers for images,
 * translucent panels, one-record stores, %1 templates, tones and vibration.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// runs SkiJumpCanvas in a thread of its own, between the main menu's choices
public class Game implements Runnable, CommandListener {

	// the mode being played: 2 demo, 5 tutorial, 6 practice, 10 high scores, 71 to 75 the competition stages
	public int state = 0;

	/**
	 * Set by showPauseMenu and cleared by commandAction; resume reads it to choose between the
	 * menu and the canvas.
	 */
	public boolean menuOpen = false;

	public boolean vibrated = false;

	// detail switches, read at indices 3 to 10
	public int[] visualFlags = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

	public Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public Font[] fonts = { smallFont, smallFont };

	/**
	 * Filled by init; null when the PNG can't be loaded.
	 */
	public Image splashImage;

	public String dateFormat = "DD.MM.YYYY";

	public String textBadLuck = "Bad luck!";
	public String textOkay = "Well done!";
	public String textFailed = "Not quite!";
	public String textGood = "Great jump!";
	public String textPerfect = "Clean landing!";
	public String textPass = "Passed!";
	public String textTry = "Try again!";
	public String textAuto = "Skip";
	public String textAutoRun = "Watch the task done first?";
	public String textWatch = "Watch";
	public String textCompetition = "Competition";
	public String textTutorial = "Tutorial";
	public String textOk = "OK";
	public String textCancel = "Menu";
	public String textContinue = "Continue";
	public String titleStage1 = "Stage 1";
	public String titleStage2 = "Stage 2";
	public String titleStage3 = "Stage 3";
	public String titleStage4 = "Stage 4";
	public String titleStage5 = "Stage 5";
	public String textNext = "Next";
	public String textLevel = "Level %1";
	public String textLives = "Lives: %1";
	public String textPractice = "Practice";
	public String textPracticeHelp = "Steer with the arrow keys on the in-run to wind up a spin or a flip. Press select at the lip, and hold 2, 4, 6 or 8 in the air to grab.";
	public String textCompetitionHelp = "Each level sets a task. A task failed costs a life; pass five levels to finish the stage.";
	public String textBest = "High scores";
	public String textFail = "Game over";
	public String textOutOfLives = "Out of lives";
	public String textAllPassed = "All levels passed";
	public String textResume = "Resume";
	public String textDemo = "Demo";
	public String textExit = "Exit";
	public String leftWord = "Watch";
	public String rightWord = "Try";
	public String textNewHighScore = "New high score!";
	public String trickWord0 = "double";
	public String trickWord1 = "triple";
	public String trickWord2 = "quad";
	public String trickWord3 = "quint";
	public String rollWord0 = "front flip";
	public String rollWord1 = "back flip";
	public String turnLeftWord = "left ";
	public String turnRightWord = "right ";
	public String landingWord = "landed";
	public String firstWord = " with ";
	public String separatorWord = " and ";
	public String jumpWord2 = "indy";
	public String jumpWord3 = "mute";
	public String jumpWord4 = "nose grab";
	public String jumpWord5 = "tail grab";

	// tutorial: three instruction pages, a good take-off, a late one, landed, crashed
	public String[] roundTexts = {
		"On the in-run, the arrow keys wind up a spin (left, right) and a flip (up, down). The meter shows how much.",
		"Pop at the lip: press select while the countdown shows, in the last half second before the take-off.",
		"In the air, hold 2, 4, 6 or 8 to grab, and let go before the landing. Press select to start the run.",
		"Good take-off! Now grab.",
		"You missed the pop: press select while the countdown shows.",
		"Landed! On to the competition.",
		"Crashed! Land with the board straight."
	};

	/**
	 * The first five entries match the tests' move codes 0 to 4: and, with, indy, mute, nose grab.
	 */
	public String[] moveNames = {
		"and", "with", "indy", "mute", "nose grab", "tail grab", "front", "back",
		"straight jump", "flip", "spin left", "spin right", "double", "triple", "quad", "quint"
	};

	// 0 landed, 1 waiting at the top, 2 the run starts, 3 crash or failed task
	private static final int[] tones = { 76, 64, 72, 48 };

	SkiJumpCanvas canvas;
	private Snow midlet;
	private List menu;
	/**
	 * Maps each appended menu row to its mode; 12 slots, as many as the menu can offer.
	 */
	private int[] menuModes = new int[12];
	/**
	 * 0 means no choice waiting; read and written only under this object's lock, so run and
	 * commandAction hand over one mode at a time.
	 */
	private int nextMode = 0;

	public Game(Snow midlet) {
		this.midlet = midlet;
		canvas = new SkiJumpCanvas(this);
	}

	public void start(Runnable game) {
		new Thread(game).start();
	}

	public void run() {
		// Assets load before the first menu; the Continue row appears only if the canvas reports
		// an autosave.
		canvas.initAssets();
		showPauseMenu(canvas.hasAutosave());
		while(true) {
			synchronized(this) {
				while(nextMode == 0) {
					try {
						// An interrupt ends the thread and with it the game loop.
						wait();
					} catch(InterruptedException e) {
						return;
					}
				}
				state = nextMode;
				// Cleared at once so the same choice isn't started twice.
				nextMode = 0;
			}
			Snow.display.setCurrent(canvas);
			// Runs on this thread; the next menu choice is taken up only after it returns.
			canvas.startGame(state);
		}
	}

	public void resume() {
		Snow.display.setCurrent(menuOpen ? (Displayable)menu : canvas);
	}

	public void init() {
		splashImage = loadImage("splash");
	}

	public void showPauseMenu(boolean saved) {
		int[] modes = { -1, 99, 71, 72, 73, 74, 75, 6, 5, 10, 2, 0 };
		String[] names = { textResume, textContinue, titleStage1, titleStage2, titleStage3, titleStage4, titleStage5,
				textPractice, textTutorial, textBest, textDemo, textExit };
		menu = new List("Snow", List.IMPLICIT);
		int count = 0;
		for(int i = 0; i < modes.length; i++) {
			// Row 0 (Resume) appears only while a round is paused, row 1 (Continue) only with an
			// autosave; e.g. with neither, Stage 1 is row 0 and menuModes[0] is 71.
			if((i > 0 || (SkiJumpCanvas.gamePaused && SkiJumpCanvas.inRound)) && (i != 1 || saved)) {
				menu.append(names[i], null);
				menuModes[count++] = modes[i];
			}
		}
		menu.setCommandListener(this);
		menuOpen = true;
		Snow.display.setCurrent(menu);
	}

	public void commandAction(Command command, Displayable displayable) {
		// The row is looked up in menuModes because hidden rows shift the indexes.
		int mode = menuModes[menu.getSelectedIndex()];
		menuOpen = false;
		SkiJumpCanvas.gamePaused = false;
		if(mode == -1) {
			Snow.display.setCurrent(canvas);
		} else if(mode == 0) {
			midlet.quit();
		} else {
			// Any new mode starts outside a round, so the next menu shows no Resume unless inRound
			// is set true again.
			SkiJumpCanvas.inRound = false;
			synchronized(this) {
				nextMode = mode;
				notify();
			}
		}
	}

	public void resetSession() {
		// A zero duration stops any vibration under way.
		Snow.display.vibrate(0);
	}

	public void closeSession() {
		showPauseMenu(canvas.hasAutosave());
	}

	public void repaint() {
		canvas.repaint();
	}

	public void serviceRepaints() {
		canvas.serviceRepaints();
	}

	public Image loadImage(String name) {
		try {
			// Names are taken from the jar root with a .png suffix; any failure gives null rather
			// than an exception.
			return Image.createImage("/" + name + ".png");
		} catch(Exception e) {
			return null;
		}
	}

	// fills the rectangle with a translucent colour
	public void fillPanel(Graphics g, int x, int y, int w, int h, int argb) {
		// Widths under 1 draw nothing; a height of 0 or less leaves the row loop empty.
		if(w < 1) {
			return;
		}
		int[] row = new int[w];
		for(int i = 0; i < w; i++) {
			row[i] = argb;
		}
		for(int i = 0; i < h; i++) {
			// The one-row buffer is drawn once per line with alpha processing on, so the colour's
			// alpha blends with what lies below.
			g.drawRGB(row, 0, w, x, y + i, w, 1, true);
		}
	}

	public byte[] readRecord(String name) throws RecordStoreException {
		// Opening with false throws if the store does not exist, which callers see as a
		// RecordStoreException.
		RecordStore store = RecordStore.openRecordStore(name, false);
		try {
			// Each store holds one record, id 1; the finally closes the store even when getRecord
			// throws.
			return store.getRecord(1);
		} finally {
			store.closeRecordStore();
		}
	}

	public void writeRecord(String name, byte[] data) throws RecordStoreException {
		RecordStore store = RecordStore.openRecordStore(name, true);
		// A new store gets its first record added, which becomes id 1; later writes replace record
		// 1.
		if(store.getNumRecords() == 0) {
			store.addRecord(data, 0, data.length);
		} else {
			store.setRecord(1, data, 0, data.length);
		}
		store.closeRecordStore();
	}

	// puts the value in place of the template's "%1"
	public String formatString(String template, String value) {
		// The template must hold %1, or pos is -1 and substring throws; only the first %1 is
		// replaced, e.g. "Level %1" with "2" gives "Level 2".
		int pos = template.indexOf("%1");
		return template.substring(0, pos) + value + template.substring(pos + 2);
	}

	public void playSound(int id) {
		try {
			// Plays the note for 200 ms at volume 80; an id outside 0 to 3 or a failing tone
			// player ends in the empty catch, silently.
			Manager.playTone(tones[id], 200, 80);
		} catch(Exception e) {
		}
	}

	// the flag keeps the take-off to one buzz until the landing clears it
	public void vibrate(int ms) {
		Snow.display.vibrate(ms);
		vibrated = true;
	}
}
