/*
 * Runs a ski jump game as a full-screen canvas that draws an M3G 3D world, with 2D panels and a
 * HUD on top. startGame fixes the mode and then loops on repaint until inRound is cleared. On each
 * paint, updateTimer advances a smoothed clock, updatePhysics moves the rider along a spline
 * track, and the tilt and grab input collected during the run rotates and poses the rider model
 * before the scene and overlays are drawn. keyPressed and keyReleased only change uiState and the
 * jump fields, which the next paint acts on. Most state is static and shared: a high score table,
 * a move history shown as text, per-level tasks in levelTable that finishRound checks, and a
 * competition autosave. initAssets must run before startGame, setupScene or paint, because those
 * use the groups, textures and tracks it builds.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Fog;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;
import javax.microedition.rms.RecordStore;

public class SkiJumpCanvas extends FullCanvas {

	public static int maxLevel = 6;

	public static boolean forceRtl = false;
	/**
	 * Computed once at class load, while forceRtl is still false. The drawing code reads this
	 * cached value, but wrapText and historyText call isRtl() again, so setting forceRtl later
	 * only reaches those two.
	 */
	public static boolean isRtl = isRtl();

	/**
	 * Lines that fit in the height passed to the last wrapText call, never less than one.
	 */
	public static int linesPerPage;

	/**
	 * Number of entries filled in lineTexts by the last wrapText call.
	 */
	public static int lineCount;

	/**
	 * Pages needed to show lineCount lines at linesPerPage each, rounded up; zero for empty text.
	 */
	public static int pageCount;

	/**
	 * Negative when all wrapped lines fit on one page.
	 */
	public static int maxScroll;

	/**
	 * Graphics anchor for each wrapped line, or 0xffff0001 to mark a two-column row whose
	 * right-hand part is kept in lineSubTexts.
	 */
	public static int[] lineFlags = new int[100];

	public static String[] lineTexts = new String[100];
	public static String[] lineSubTexts = new String[100];

	/**
	 * Width of the last wrap; drawTextLines uses it to place centred, right-aligned and
	 * second-column text.
	 */
	private static int wrapWidth;

	/**
	 * Ten entries per table, kept in descending score order, for the table named by scoreSlot.
	 */
	public static String[] scoreNames = new String[10];

	public static int[] scoreValues = new int[10];

	/**
	 * Cleared while saveScores runs and set again afterwards, even if the write threw.
	 */
	public static boolean scoresSaved = false;

	/**
	 * Which stored table the score arrays currently hold; addScore and formatScores reload when
	 * asked for a different one.
	 */
	public static int scoreSlot;

	public static Image backgroundImage;

	public static boolean backgroundLoaded = false;

	/**
	 * Holds digit values 0 to 9, not characters, least significant first; for example, 1234 is
	 * stored as 4, 3, 2, 1.
	 */
	public static char[] digitBuffer = new char[10];

	/**
	 * Stays zero for a score of zero or less, so no digits are drawn.
	 */
	public static int digitCount = 0;

	/**
	 * Codes below 100 index game.moveNames; a code of 100 or more stands for a rotation of 180 +
	 * (code - 100) * 180 degrees, so 101 shows as 360.
	 */
	public static int[] moveHistory = new int[32];

	public static int moveCount = 0;

	/**
	 * Time from which the move log's step-by-step reveal is counted; resetting it replays the
	 * reveal.
	 */
	public static int moveTimeBase = 0;

	public static boolean hintShown = false;

	// four entries per level: spin, flip, first grab, second grab
	public static int[] levelTable = {
		0,0,4,0,
		0,0,5,0,
		2,0,0,0,
		0,-1,0,0,
		2,0,4,0,
		0,1,3,0,
		-2,0,2,0,
		0,-1,3,2,
		2,0,4,5,
		-2,1,3,0,
		0,2,0,0,
		-4,0,5,0,
		2,2,0,0,
		2,-2,3,0,
		4,2,2,0,
		1,2,4,0,
		3,2,5,2,
		4,-1,2,3,
		-3,-2,4,3,
		4,2,3,5,
		4,-2,3,2,
		1,-3,5,3,
		-1,3,2,4,
		-4,2,5,2,
		5,1,2,5,
	};

	Background background = new Background();

	/**
	 * Static so the static helpers can reach fonts, strings and record storage; those helpers need
	 * the constructor to have run first.
	 */
	private static Game game;

	Random random = new Random();

	/**
	 * startGame keeps repainting while this is true; stopGame and pauseGame clear it to end that
	 * loop.
	 */
	public static boolean inRound = false;

	/**
	 * Calendar.getInstance fixes the time when the canvas is built; finishRound reads the day,
	 * month and year from this same instance.
	 */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * Last key pressed and still held; keyReleased clears it only when that same key comes up, and
	 * the in-run tilt code polls it each frame.
	 */
	public static int pendingKey = 0;

	public static boolean gamePaused = false;

	/**
	 * Milliseconds into the run when pauseGame was called.
	 */
	public static int pausedTimeMs;

	/**
	 * uiState to return to when the pause state 11 is confirmed.
	 */
	public static int pausedState;

	public static int previousState;

	/**
	 * While set, keys only end it, and updatePhysics and updateJump push their start times forward
	 * by each frame step so the run stays frozen.
	 */
	public static boolean replaying = false;

	public static boolean firstFrame = true;

	public static int frameCount;

	/**
	 * Raw milliseconds since timeBaseMs, before smoothing.
	 */
	public static int timeMs;

	/**
	 * Smoothed game clock that all animation and physics timing reads.
	 */
	public static int nowMs;

	public static int prevNowMs;

	/**
	 * How far nowMs moved during the current frame.
	 */
	public static int frameStepMs;

	public static int timeSamples;

	/**
	 * Average frame length over the samples in timeRing.
	 */
	public static int frameDeltaMs;

	public static int fps;

	public static int timeBaseMs;

	/**
	 * Set when a round is scored; the flare growth in paint is measured from it.
	 */
	public static int roundStartTime = 0;

	/**
	 * Last ten timeMs values, oldest first, used for the frame time average.
	 */
	private static int[] timeRing = new int[10];

	/**
	 * One row per scene: level kind, fog switch, fog and background colour, and fog distance.
	 */
	public static int[][] sceneTable = new int[10][4];

	public static int[] levelKinds = { 1, 2, 3 };

	public static int[] fogFlags = { 0, 1 };

	public static int[] fogColors = { 0xA0B2CC, 0xC0A29C, 0xB0929C };

	public static int[] fogDistances = { 7000, 8000, 9000 };

	/**
	 * Row of sceneTable that setupScene uses; competition stages map to row 4 - stage, so stage 0
	 * uses row 4.
	 */
	private static int startLevelOffset = 0;

	/**
	 * Level within the current stage, 0 to 5; reaching 5 ends the stage.
	 */
	public static int levelIndex = 0;

	public static int stage = 0;

	public static boolean roundPassed;

	public static int livesLeft;

	/**
	 * Set for start modes above 70.
	 */
	public static boolean competitionMode;

	public static boolean stageOver;

	public static boolean retrying = false;

	/**
	 * HUD images used for the tilt meter, scroll arrows, score digits and grab icons.
	 */
	Image meterImage;
	Image meterImage2;

	Image arrowUpOff;
	Image arrowUpOn;
	Image arrowDownOff;
	Image arrowDownOn;

	public static Image numbersImage;

	Image iconsImage;

	Graphics3D graphics3D;
	World world;
	Camera camera;
	Transform cameraTransform = new Transform();
	/**
	 * Two flare models; the second is built from the first and shares its Appearance.
	 */
	Part[] flareGroups = new Part[2];
	Part playerGroup, bannerGroup, fieldGroup, backdropGroup, standGroup, poleGroup, treeGroup;
	private Material material = new Material();
	private CompositingMode compositing = new CompositingMode();
	private PolygonMode polygonMode = new PolygonMode();
	/**
	 * Fixed slots filled by initAssets: 0 and 6 are the two player skins, 1 field, 2 banner, 3
	 * backdrop, 4 flare, 5 stands, 7 trees and 8 snow.
	 */
	private static Texture2D[] textures;
	private static Image2D[] images2D;

	/**
	 * Rider path: coords holds x, y, z per point, one point per segmentLength milliseconds, and
	 * turns holds a turning value per point.
	 */
	Track trackData;
	/**
	 * Camera paths: index 0 for the in-run view and index 1 for the flight view.
	 */
	Track[] cameras = new Track[2];

	/**
	 * True once the panel has finished opening and its text has been wrapped.
	 */
	public static boolean panelShown = false;
	/**
	 * Negative while a panel is still growing into place; setting it to -100 restarts the opening.
	 */
	public static int panelSlide = -100;
	public static int scrollPos = 0;
	/**
	 * Highlight countdowns for the down and up arrows: set to 200 on a scroll and reduced by 90 on
	 * each drawn frame.
	 */
	public static int scrollAnimX = 200;
	public static int scrollAnimY = 200;

	/**
	 * Index into game.roundTexts for the tutorial help pages, advanced up to 2.
	 */
	public static int tutorialStep = 0;

	/**
	 * When false, the tutorial stops at take-off in uiState 9.
	 */
	public static boolean skipSpecial = false;

	public static boolean canRetry = false;

	/**
	 * Pool of six snow puff sprites; snowLife holds each puff's remaining milliseconds, and zero
	 * means it is free for reuse.
	 */
	private static Sprite3D[] snowSprites = new Sprite3D[6];
	private static int[] snowX = new int[6];
	private static int[] snowY = new int[6];
	private static int[] snowZ = new int[6];
	private static int[] snowLife = new int[6];
	public static int snowTimer;

	/**
	 * Ring of icon indices shown during flight; moveIconCount counts every icon added and can
	 * exceed the ring size.
	 */
	public static int[] moveIcons = new int[8];

	public static int moveIconCount;

	/**
	 * Tilt input gathered on the in-run: rawY drives the spin and rawX the roll, with 16 * 32 =
	 * 512 units per 180 degrees.
	 */
	int rawY;
	int rawX;
	/**
	 * Input targets for automatic runs, in the same raw units.
	 */
	int autoSpin;
	int autoFlip;
	/**
	 * Turns rounded at take-off: rollTurns counts whole 360-degree rolls and pitchTurns counts
	 * 180-degree spins.
	 */
	int rollTurns;
	int pitchTurns;
	/**
	 * Rotation steps already turned into flight icons, so each new step adds one icon.
	 */
	public static int lastRollStep;
	public static int lastSpinStep;
	/**
	 * Take-off angles reduced modulo 360 degrees.
	 */
	int rollDeg;
	int pitchDeg;
	int rawRoll;
	int rawPitch;
	/**
	 * Nearest landing angle to the take-off angle: a multiple of 360 for roll and a multiple of
	 * 180 for spin.
	 */
	int targetRoll;
	int targetPitch;
	/**
	 * Degrees away from the nearest landing angle: 0 to 90 for spin and 0 to 180 for roll. Above
	 * 45 counts as a crash.
	 */
	int pitchError;
	int rollError;
	int riderX, riderY, riderZ;

	/**
	 * Rider position on the previous snow update; landing puffs start when the rider dropped more
	 * than 10 units since then.
	 */
	private static int lastRiderX = 0;
	private static int lastRiderY = 0;
	private static int lastRiderZ = 0;

	public static int lastScore = 0;
	public static int rollPct = 0;
	public static int pitchPct = 0;

	/**
	 * Starts far in the past so elapsed time is large before the first round begins.
	 */
	int roundStartMs = -1000000000;

	/**
	 * Milliseconds since the round started, clamped to the end of the track.
	 */
	int elapsedMs;
	int segmentIndex;
	/**
	 * Position inside the current segment on a 0 to 256 scale; subFracInv is 256 minus it, for
	 * blending.
	 */
	int subFrac;
	int subFracInv;
	/**
	 * Elapsed time in 1/256ths of a segment. For example, 2688 is 10.5 segments, or 6300 ms, which
	 * is where take-off happens.
	 */
	int segmentProgress;
	/**
	 * elapsedMs minus 6300, so zero at take-off and negative on the in-run.
	 */
	int timeOffset;

	/**
	 * Drives input and drawing: 0 waits for a start key, 1 in-run, 2 flight, 3 landing and result,
	 * 4 move log panel, 5 competition level card, 6 help text, 7 stage summary, 8 menu backdrop, 9
	 * tutorial stop at take-off, 10 auto-run offer, 11 paused.
	 */
	public static int uiState = 0;

	/**
	 * Grab kind, from 2 to 5, of the key currently driving the grab pose.
	 */
	int jumpStartKey;
	/**
	 * True while the grab key is held.
	 */
	boolean jumpReady;
	/**
	 * True while the grab pose still has some weight; pressJump ignores new presses until it is
	 * false.
	 */
	boolean jumpTimed;
	int jumpStartTime;
	int jumpReleaseMs;
	int jumpHoldMs;
	/**
	 * Weight of the grab pose, from 0 to 512.
	 */
	int jumpHoldTicks;
	int jumpFrame;
	/**
	 * At most four grab slots; jumpIndex is -1 until the first press of a round.
	 */
	int maxJumps = 4;
	int jumpIndex;
	int[] jumpKinds = new int[4];
	/**
	 * Milliseconds each grab was held; finishRound scores the part beyond 350.
	 */
	int[] jumpHold = new int[4];

	/**
	 * Grab slot that already has its icon, so each grab adds an icon only once.
	 */
	public static int lastJumpIndex;
	/**
	 * crashed comes from the take-off angles, fellDown from a grab still held at landing, and
	 * flipped from landing facing backwards.
	 */
	boolean crashed;
	boolean fellDown;
	boolean flipped;
	/**
	 * Time between the start press and take-off; over 500 ms, the gathered tilt is discarded.
	 */
	int landingMs;

	/**
	 * Countdown value frozen when the start key was pressed, so the HUD can keep showing it.
	 */
	public static int hintMs;
	int popMs;

	/**
	 * Counts rounds started.
	 */
	int tickCount = 0;

	/**
	 * Milliseconds per track point; every timing in the run is scaled from it.
	 */
	public final int segmentLength = 600;

	/**
	 * Makes sure finishRound runs only once per landing.
	 */
	public static boolean resultShown = false;

	/**
	 * Rank returned by the last addScore, 1 to 10, or 0 when the score did not place.
	 */
	public static int bestRank = 0;

	/**
	 * Current size of each flare; zero hides it.
	 */
	public static float[] flareScale = new float[2];

	public static int[][] flareRanges = new int[2][8];

	public static boolean autoPlay = false;
	/**
	 * Makes automatic runs follow the level's task in levelTable instead of random input.
	 */
	public static boolean presetRun;

	/**
	 * Sound to play on the next pass of startGame's loop, which plays it outside paint; -1 means
	 * none.
	 */
	public static int pendingSound = -1;
	/**
	 * View chosen for updateCamera: 0 follows the in-run, 1 is the flight view, 2 a fixed distant
	 * shot, 3 the idle swing and 4 the menu view.
	 */
	public static int cameraMode = 0;
	/**
	 * Keeps updatePhysics from queuing the idle sound again on every idle frame.
	 */
	boolean menuOnly;

	public static boolean paused = false;

	public static boolean isRtl() {
		// Right-to-left layout is chosen for locales starting with ar, iw or he, or when forceRtl
		// is set; a missing locale property counts as left to right.
		String lang = System.getProperty("microedition.locale");
		if(lang != null
				&& !lang.equals("")
				&& (lang.startsWith("ar")
						|| lang.startsWith("iw")
						|| lang.startsWith("he")))
			return true;
		if(forceRtl) return true;
		return false;
	}

	public static void drawText(Graphics g, int type, String str, int x, int y, int anchor) {
		// type indexes game.fonts, so it selects both the font and the line height that wrapText
		// assumed.
		g.setFont(game.fonts[type]);
		g.drawString(str, x, y, anchor);
	}

	// splits the text into lines; 0x14 starts a left aligned line, 0x16 a centered one and 0x15 a right aligned column
	public static void wrapText(int font, String str, int width, int height) {
		// Index just before the start of the current line; each line is taken as
		// substring(lineFrom + 1, end).
		int lineFrom = -1;
		int lastSpace = -1;
		// Text with no leading mark is centred.
		int flags = Graphics.TOP | Graphics.HCENTER;

		// Clears all 100 slots so no text from an earlier wrap survives past lineCount.
		for(int i = 0; i < 100; i++) {
			lineTexts[i] = null;
			lineSubTexts[i] = null;
		}
		System.gc();

		wrapWidth = width;

		// Each line takes the font height plus 2 pixels; for example, a height of 100 with
		// 12-pixel fonts gives 7 lines.
		linesPerPage = height / (game.fonts[font].getHeight() + 2);

		// Left-to-right text is wrapped by width, so newlines become spaces. Right-to-left text is
		// not measured and breaks only at its newlines.
		if(!isRtl()) {
			str = str.replace('\n', ' ');
		}
		if(linesPerPage < 1) {
			linesPerPage = 1;
		}
		lineCount = 0;

		boolean twoColumns = false;
		String firstColumn = null;
		int columnPos = -1;
		boolean hasText = false;

		for(int i = 0; i < str.length(); i++) {
			char chr = str.charAt(i);
			boolean lineReady = false;
			boolean wordBroken = false;
			int linePos = i;
			int newFlags = -1;
			if(chr == '\u0014') {
				lineReady = true;
				newFlags = Graphics.TOP | Graphics.LEFT;
			} else if(chr == '\u0016') {
				lineReady = true;
				newFlags = Graphics.TOP | Graphics.HCENTER;
			} else if(chr == '\u0015') {
				// Inside a left-aligned line, 0x15 ends the left column and turns the rest into a
				// right-hand column. Elsewhere, it starts a right-aligned line.
				if(flags == (Graphics.TOP | Graphics.LEFT)) {
					twoColumns = true;
					firstColumn = str.substring(lineFrom + 1, i);
					columnPos = i;
					if(!isRtl()) {
						// The mark is then treated as a space, or as a newline in right-to-left
						// text, so it can also serve as the break point.
						chr = ' ';
					} else {
						chr = '\n';
					}
				} else {
					lineReady = true;
					newFlags = Graphics.TOP | Graphics.RIGHT;
				}
			} else {
				hasText = true;
			}

			if(!hasText && newFlags != -1) {
				// a mark before any text only changes the alignment
				flags = newFlags;
				lineReady = false;
				newFlags = -1;
				// Skips the mark so it is not copied into the next line's text.
				lineFrom++;
			} else if(!lineReady) {
				if(!isRtl()) {
					// Measures the text from the line start up to the current character; once it
					// reaches wrapWidth, it breaks at the column split, then at the last space, or
					// else in the middle of the word.
					if(game.fonts[font].stringWidth(str.substring(lineFrom + 1, i)) >= wrapWidth) {
						lineReady = true;
						if(twoColumns) {
							twoColumns = false;
							linePos = columnPos;
							newFlags = Graphics.TOP | Graphics.RIGHT;
						} else if(lastSpace != -1) {
							linePos = lastSpace;
						} else {
							// Breaking mid-word keeps the character at linePos for the next line;
							// lineFrom is stepped back further down for this reason.
							linePos = i - 1;
							wordBroken = true;
						}
					}
				} else if(chr == '\n') {
					lineReady = true;
				}
			}

			if(!isRtl()) {
				if(chr == ' ') {
					lastSpace = i;
				}
			} else if(chr == '\n') {
				lastSpace = i;
			}

			if(!lineReady) {
				// The last character always closes the final line, even if it is short.
				if(i == str.length() - 1) {
					lineReady = true;
					linePos = str.length();
				}
			}

			if(lineReady) {
				if(twoColumns) {
					lineTexts[lineCount] = firstColumn;
					lineSubTexts[lineCount] = str.substring(columnPos + 1, linePos);
					// Two-column row: the left part goes in lineTexts and the right part in
					// lineSubTexts.
					lineFlags[lineCount] = 0xffff0001;
					twoColumns = false;
				} else {
					lineTexts[lineCount] = str.substring(lineFrom + 1, linePos);
					lineFlags[lineCount] = flags;
				}

				lineFrom = linePos;
				// The loop's i++ resumes scanning just past the break character, so a space used
				// as the break is dropped.
				i = linePos;
				if(wordBroken) {
					lineFrom--;
				}
				lineCount++;
				lastSpace = -1;
				hasText = false;
				// A mark that closed this line sets the alignment of the next one.
				if(newFlags != -1) {
					flags = newFlags;
				}
			}
		}
		pageCount = 0;
		// Rounds up; for example, 15 lines at 7 per page gives 3 pages.
		while((pageCount * linesPerPage) < lineCount) {
			pageCount++;
		}
		maxScroll = lineCount - linesPerPage;

		System.gc();
	}

	public static void drawTextLines(Graphics g, int font, int x, int y, int lineFrom) {
		// Draws one page starting at wrapped line lineFrom; indexes past lineCount are skipped.
		for(int i = lineFrom; i < lineFrom + linesPerPage; i++) {
			if(i < lineCount) {
				if(i >= 0 && i < lineTexts.length) {
					int flags = lineFlags[i];
					boolean newRow = false;
					int xPos = x;
					// A two-column row draws its left part at x and its right part right-aligned
					// at x + wrapWidth.
					if(flags == 0xffff0001) {
						flags = Graphics.TOP | Graphics.LEFT;
						newRow = true;
					}
					if((flags & Graphics.HCENTER) != 0) {
						xPos = x + (wrapWidth >> 1);
					}
					if((flags & Graphics.RIGHT) != 0) {
						xPos = x + wrapWidth;
					}
					drawText(g, font, lineTexts[i], xPos, y, flags);
					if(newRow) {
						drawText(g, font, lineSubTexts[i], xPos + wrapWidth, y, Graphics.TOP | Graphics.RIGHT);
					}

					y += game.fonts[font].getHeight() + 2;
				}
			}
		}
	}

	public static int addScore(String name, int level, int score) {
		// Loading replaces the arrays, so it only happens when a different table is asked for.
		if(scoreSlot != level) loadScores(level);
		scoreSlot = level;
		// The score must beat the tenth entry strictly; it replaces that entry and then bubbles
		// up.
		if(score > scoreValues[9]) {
			scoreValues[9] = score;
			scoreNames[9] = name;

			int i;
			// Moves smaller entries down one place. For example, 12500 against the default table
			// stops at index 0 (13100), leaving the new entry at index 1 and returning rank 2. An
			// equal score stays below the existing one.
			for(i = 8; i >= 0 && scoreValues[i] < score; i--) {
				scoreValues[i + 1] = scoreValues[i];
				scoreNames[i + 1] = scoreNames[i];
				scoreValues[i] = score;
				scoreNames[i] = name;
			}
			saveScores();
			// i ends just above the new entry's index, so i + 2 is its 1-based rank.
			return i + 2;
		}
		return 0;
	}

	// a negative level resets the table without saving it
	public static void resetScores(int level) {
		// A positive level is reset and saved; a negative one is only reset in memory before
		// loadScores reads the stored table.
		boolean createUnofficial = level >= 0;
		if(!createUnofficial) {
			level = -level;
		}
		scoreSlot = level;
		for(int i = 0; i < 10; i++) {
			scoreNames[i] = "-";
			// Defaults run from 13100 down to 4100 in steps of 1000.
			scoreValues[i] = (13100 - i * 1000);
		}
		if(createUnofficial) {
			saveScores();
		}
	}

	public static String formatScores(int slot) {
		if(scoreSlot != slot) loadScores(slot);
		String text = "";
		for(int i = 0; i < 10; i++) {
			// Each rank starts a left-aligned line, and 0x15 puts the score in a right-hand column
			// when wrapText lays it out.
			text += "\u0014" + (i + 1) + ". " + scoreNames[i] + '\u0015' + scoreValues[i] + '\u0014';
		}
		return text;
	}

	public static void loadScores(int slot) {
		// Defaults go in first, so a missing or short record leaves default entries wherever
		// reading stopped.
		resetScores(-slot);
		try {
			byte[] data = game.readRecord("S" + slot);
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(stream);
			for(int i = 0; i < 10; i++) {
				scoreNames[i] = in.readUTF();
				scoreValues[i] = in.readInt();
			}
		} catch(Exception e) {
		}
	}

	public static void saveScores() {
		// Each table is stored under "S" plus its slot, as ten pairs of a UTF name and a 4-byte
		// int.
		scoresSaved = false;
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			for(int i = 0; i < 10; i++) {
				out.writeUTF(scoreNames[i]);
				out.writeInt(scoreValues[i]);
			}
			byte[] data = stream.toByteArray();
			game.writeRecord("S" + scoreSlot, data);
		} catch(Exception e) {
		}
		scoresSaved = true;
	}

	public static String formatDate(int date) {
		// The date is packed as day << 24 | month << 16 | year; for example, day 5 and month 3
		// show as 05 and 03.
		int year = date & 0xffff;
		int month = (date >> 16) & 255;
		int day = (date >> 24) & 255;

		// game.dateFormat must contain DD, MM and YYYY once each, because each token is replaced
		// by position.
		int pos = game.dateFormat.indexOf("DD");
		String text = game.dateFormat.substring(0, pos) + (day < 10 ? "0" : "") + day + game.dateFormat.substring(pos+2);

		pos = text.indexOf("MM");
		text = text.substring(0, pos) + (month < 10 ? "0" : "") + month + text.substring(pos+2);

		pos = text.indexOf("YYYY");
		text = text.substring(0, pos) + year + text.substring(pos+4);
		return text;
	}

	public static void clearMoves() {
		moveCount = 0;
		moveTimeBase = nowMs;
	}

	public static void resetTimer() {
		moveTimeBase = nowMs;
	}

	// repeated moves are folded into the "double" (12) and "triple" (13) entries
	public static void addMove(int move) {
		// Folding needs at least a move and the separator 0 already in the history, for example
		// [2, 0] followed by another 2.
		if(moveCount > 1) {
			if(moveCount > 2
					&& moveHistory[moveCount - 3] == 12
					&& moveHistory[moveCount - 2] == move
					&& moveHistory[moveCount - 1] == 0) {
				// Turns [12, A, 0] plus A into [13, A]: a double followed by the same move becomes
				// a triple.
				moveHistory[moveCount - 3] = 13;
				moveHistory[moveCount - 2] = move;
				moveHistory[moveCount - 1] = 0;
				moveHistory[moveCount] = 0;
				moveCount -= 2;
			} else if(moveHistory[moveCount - 2] == move
					&& moveHistory[moveCount - 1] == 0) {
				// Turns [A, 0] plus A into [12, A]: a move, the separator and the same move become
				// a double.
				moveHistory[moveCount - 2] = 12;
				moveHistory[moveCount - 1] = move;
				moveHistory[moveCount] = 0;
				moveCount--;
			}
		}
		moveHistory[moveCount] = move;
		moveCount++;
	}

	public static void loadBackground() {
		backgroundImage = game.splashImage;
		backgroundLoaded = true;
	}

	private static void setDigits(int value) {
		digitCount = 0;
		int i = value;
		// Zero or negative values leave digitCount at 0.
		while(i > 0) {
			digitBuffer[digitCount] = (char)(i % 10);
			i /= 10;
			digitCount++;
		}
		// Restarts the reveal timer so the new digits roll in from the start.
		moveTimeBase = nowMs;
	}

	public static void drawImageClipped(Image image,
										int imageX,
										int imageY,
										int w,
										int h,
										Graphics g,
										int x,
										int y) {
		// setClip replaces the clip rather than narrowing it, so the old clip is saved here and
		// restored afterwards.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.setClip(x, y, w, h);
		// Draws the sheet shifted so only the w by h cell starting at (imageX, imageY) shows
		// through the clip.
		g.drawImage(image, x - imageX, y - imageY, Graphics.LEFT | Graphics.TOP);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public static void drawMoveLog(Graphics g, int x, int y) {
		int elapsed = nowMs - moveTimeBase;
		if(!backgroundLoaded) {
			loadBackground();
		}
		// the log is revealed step by step as time passes
		int moveIndex = (elapsed / 75) - 6;
		String movesText = "";
		int line = 0;
		int lineWidth = 0;

		if(!isRtl) {
			// Moves are listed after a passed competition round, or in any game state below 70.
			if((competitionMode && roundPassed) || game.state < 70) {
				for(int i = 0; i < moveCount; i++) {
					if(moveIndex-- < 0) {
						return;
					}
					moveIndex--;
					if(i != 0) {
						movesText += " ";
					}
					if(moveHistory[i] < 100) {
						movesText += game.moveNames[moveHistory[i]];
					} else {
						movesText += "" + (180 + (moveHistory[i] - 100) * 180);
					}
					// A line is drawn once its measured width passes 116 pixels, or when the last
					// move is reached.
					lineWidth += game.smallFont.stringWidth(movesText);
					if(lineWidth > 116 || i == moveCount - 1) {
						g.drawString(movesText, 64, y + 14 * line, Graphics.TOP | Graphics.HCENTER);
						line++;
						lineWidth = 0;
						movesText = "";
					}
				}
			}
		} else {
			// Right-to-left text was already wrapped by drawPanel, so the current page is drawn
			// instead.
			drawTextLines(g, 0, x, y, scrollPos * linesPerPage);
		}

		// The score is shown only in state 6 with a score above zero; otherwise the pass or fail
		// word replaces it.
		if(game.state == 6 && lastScore > 0) {
			// The digits wait eight more steps after the moves.
			moveIndex -= 8;
			// Centres 8-pixel digits on x = 64; for example, four digits start at x = 48.
			int digitsX = 64 - digitCount * 4;
			line++;
			for(int i = digitCount - 1; i >= 0; i--) {
				if(moveIndex-- < -8) {
					return;
				}
				// i counts down from the leftmost position, so position i shows the digit with
				// place value 10^i; buffer index 0, the units, lands at the right.
				int digit = digitBuffer[digitCount - i - 1];
				// digits not yet settled keep rolling
				if(moveIndex-- < 0) {
					// A digit keeps cycling through values until its step is reached, which makes
					// it look as if it rolls to a stop.
					digit = (digit + ((nowMs * (digitCount - moveIndex)) >> 8)) % 10;
				}
				moveIndex--;
				if(isRtl) {
					drawImageClipped(numbersImage, digit * 8, 0, 8, 26, g, digitsX + i * 8, y + 160
							- (game.titleFont.getHeight() + 4 + game.smallFont.getHeight() + 4) - 36);
				} else {
					drawImageClipped(numbersImage, digit * 8, 0, 8, 26, g, digitsX + i * 8, y + 14 * line);
				}
			}
			moveIndex -= 4;
			if(moveIndex-- < 0) {
				return;
			}
			// About a second after the last digit settles, the log moves on to the next screen by
			// itself.
			if(moveIndex > 12 && autoPlay) {
				uiState = 10;
			}
			if(moveIndex > 12 && competitionMode && !stageOver) {
				uiState = 5;
			}
			if(moveIndex > 12 && competitionMode && stageOver) {
				uiState = 7;
			}
		} else {
			if(!roundPassed) {
				line++;
				g.setColor(0xC5FE00);
				if(isRtl) {
					g.drawString(game.textBadLuck, 64, (160 - (game.titleFont.getHeight() +
							4 + game.smallFont.getHeight() * 0 + 4) - 16),
							Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawString(game.textBadLuck, 64, y + 14 * line, Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				line++;
				g.setColor(0xC5FE00);
				if(isRtl) {
					g.drawString(game.textOkay, 64, (160 - (game.titleFont.getHeight() +
							4 + game.smallFont.getHeight() * 0 + 4) - 16), Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawString(game.textOkay, 64, y + 14 * line, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
	}

	public static void drawMoveHistory(Graphics g, int x, int y) {
		int elapsed = nowMs - moveTimeBase;
		// Uses the same timed reveal as drawMoveLog, but without the score or the state checks.
		int moveIndex = (elapsed / 75) - 6;
		int lineWidth = 0;
		String movesText = "";
		int line = 0;

		for(int i = 0; i < moveCount; i++) {
			if(moveIndex-- < 0) {
				return;
			}
			moveIndex--;
			if(i != 0) {
				movesText += " ";
			}
			if(moveHistory[i] < 100) {
				movesText += game.moveNames[moveHistory[i]];
			} else {
				movesText += "" + (180 + (moveHistory[i] - 100) * 180);
			}
			lineWidth += game.smallFont.stringWidth(movesText);
			if(lineWidth > 116 || i == moveCount - 1) {
				g.drawString(movesText, 64, y + 14 * line, Graphics.TOP | Graphics.HCENTER);
				line++;
				lineWidth = 0;
				movesText = "";
			}
		}
	}

	public static String historyText() {
		String movesText = "";

		for(int i = 0; i < moveCount; i++) {
			if(i != 0) {
				movesText += " ";
			}
			if(moveHistory[i] < 100) {
				movesText += game.moveNames[moveHistory[i]];
				// Right-to-left text only breaks at newlines, so a newline is added after the
				// codes that end a group in the log.
				if(isRtl() && (moveHistory[i] == 15
						|| moveHistory[i] == 14
						|| moveHistory[i] == 12
						|| moveHistory[i] == 13
						|| moveHistory[i] == 9
						|| moveHistory[i] == 2
						|| moveHistory[i] == 3
						|| moveHistory[i] == 4
						|| moveHistory[i] == 5)) {
					movesText += '\n';
				}
			} else {
				movesText += "" + (180 + (moveHistory[i] - 100) * 180);
				if(isRtl()) {
					movesText += '\n';
				}
			}
		}
		return movesText;
	}

	public void saveGame() {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			// The competition autosave holds stage progress as three ints under the record name
			// "SNOSAV".
			out.writeInt(levelIndex);
			out.writeInt(stage);
			out.writeInt(livesLeft);
			game.writeRecord("SNOSAV", stream.toByteArray());
			out.close();
			stream.close();
			System.out.println("game saved: " + levelIndex + ", " + stage + ", " + livesLeft);
		} catch(Exception e) {
		}
	}

	public void loadGame() {
		try {
			byte[] data = game.readRecord("SNOSAV");
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(stream);
			levelIndex = in.readInt();
			stage = in.readInt();
			livesLeft = in.readInt();

			// Competition modes 71 to 75 map to stages 0 to 4, so the stored stage is turned back
			// into both the game state and the scene row.
			game.state = stage + 71;
			startLevelOffset = 4 - stage;
			in.close();
			stream.close();
			System.out.println("autosave loaded");
		} catch(Exception e) {
		}
	}

	public boolean hasAutosave() {
		try {
			// The store is opened without creating it, so a missing store throws and counts as no
			// autosave.
			RecordStore store = RecordStore.openRecordStore("SNOSAV", false);
			if(store.getNumRecords() < 1) {
				return false;
			}
			store.closeRecordStore();
		} catch(Exception e) {
			System.out.println("autosave NOT found");
			return false;
		}
		System.out.println("autosave found");
		return true;
	}

	public void deleteAutosave() {
		try {
			RecordStore.deleteRecordStore("SNOSAV");
			System.out.println("autosave deleted!");
		} catch(Exception e) {
		}
	}

	public void initSceneTable() {
		for(int i = 0; i < 10; i++) {
			// Rows 0 to 9 cycle level kinds in pairs; for example, row 4 gets levelKinds[2], which
			// is 3.
			sceneTable[i][0] = levelKinds[(i / 2) % 3];
			// Only row 0 runs without fog; it gets a fixed dark colour and a distance of 8020.
			sceneTable[i][1] = (i == 0 ? 0 : 1);
			if(sceneTable[i][1] == 1) {
				// Colour and distance cycle on different periods; for example, row 4 gets
				// fogColors[1] with fogDistances[1] = 8000.
				sceneTable[i][2] = fogColors[i % 3];
				sceneTable[i][3] = fogDistances[(i / 3) % 3];
			} else {
				sceneTable[i][2] = 0x14060B;
				sceneTable[i][3] = 8020;
			}
		}
	}

	public void setupScene(int index) {
		// All groups are switched on first, so that applyLevelFlags starts from the same visible
		// set every time.
		playerGroup.appearance.setFog(null);
		playerGroup.node.setRenderingEnable(true);
		bannerGroup.node.setRenderingEnable(true);
		fieldGroup.node.setRenderingEnable(true);
		backdropGroup.node.setRenderingEnable(true);
		standGroup.node.setRenderingEnable(true);
		poleGroup.node.setRenderingEnable(true);
		treeGroup.node.setRenderingEnable(true);
		for(int i = 0; i < 2; i++) {
			flareGroups[i].node.setRenderingEnable(true);
		}

		playerGroup.appearance.setCompositingMode(null);
		applyLevelFlags(game.visualFlags);

		if(sceneTable[index][3] != -1) {
			Fog fog = new Fog();
			Fog fog2 = new Fog();
			Fog fog3 = new Fog();
			Fog fog4 = new Fog();
			fog.setColor(sceneTable[index][2]);
			// Each group gets its own linear fog end scaled from the row's distance. For example,
			// 8000 gives 8000 for the field, 18600 for the banner, 14000 for the stands and 30000
			// for the poles.
			fog.setLinear(10.0f, sceneTable[index][3]);
			fog2.setColor(sceneTable[index][2]);
			fog2.setLinear(10.0f, (float)(2.325 * sceneTable[index][3]));
			fog3.setColor(sceneTable[index][2]);
			fog3.setLinear(10.0f, (float)(1.75 * sceneTable[index][3]));
			fog4.setColor(sceneTable[index][2]);
			fog4.setLinear(10.0f, (float)(3.75 * sceneTable[index][3]));

			if(sceneTable[index][1] == 1) {
				fieldGroup.appearance.setFog(fog);
				bannerGroup.appearance.setFog(fog2);
				standGroup.appearance.setFog(fog3);
				poleGroup.appearance.setFog(fog4);
				// A foggy scene writes 0 into the shared visual flag 3, which hides the flares and
				// poles; a clear scene writes 1. The flags are then applied again.
				game.visualFlags[3] = 0;
				applyLevelFlags(game.visualFlags);
				treeGroup.appearance.setFog(fog3);
			} else {
				fieldGroup.appearance.setFog(null);
				bannerGroup.appearance.setFog(null);
				standGroup.appearance.setFog(null);
				poleGroup.appearance.setFog(null);
				game.visualFlags[3] = 1;
				applyLevelFlags(game.visualFlags);
				treeGroup.appearance.setFog(fog);
			}
		}

		Background background = new Background();
		// The clear colour matches the fog colour, so distant geometry fades into the background.
		background.setColor(sceneTable[index][2]);
		world.setBackground(background);
	}

	public SkiJumpCanvas(Game midlet) {
		super();
		menuOnly = false;
		// The midlet is kept in a static field so the static helpers can use it.
		game = midlet;
	}

	public void initAssets() {
		System.gc();

		graphics3D = Graphics3D.getInstance();
		camera = new Camera();
		images2D = new Image2D[9];
		textures = new Texture2D[9];
		meterImage = game.loadImage("mittari");
		meterImage2 = game.loadImage("mittari2");
		numbersImage = game.loadImage("numbers_small");
		arrowUpOff = game.loadImage("arrow_up_off");
		arrowUpOn = game.loadImage("arrow_up_on");
		arrowDownOff = game.loadImage("arrow_down_off");
		arrowDownOn = game.loadImage("arrow_down_on");
		iconsImage = game.loadImage("icons");
		images2D[0] = MathUtils.loadRgbImage("pimu");
		images2D[1] = MathUtils.loadRgbImage("lumi2");
		images2D[2] = MathUtils.loadRgbImage("banner");
		images2D[3] = MathUtils.loadRgbImage("background_map6");
		images2D[4] = MathUtils.loadRgbImage("lensflare3");
		images2D[5] = MathUtils.loadRgbImage("katsomo6");
		images2D[6] = MathUtils.loadRgbImage("instructor");
		images2D[7] = MathUtils.loadRgbaImage("tree");
		images2D[8] = MathUtils.loadRgbImage("snowpuff5");

		for(int i = 0; i < 9; i++) {
			if(images2D[i] != null) textures[i] = new Texture2D(images2D[i]);
		}

		// Textures 0, 1, 2, 4, 7 and 8 are expected to load, since their blending is set without a
		// null check.
		textures[1].setBlending(Texture2D.FUNC_MODULATE);
		textures[2].setBlending(Texture2D.FUNC_MODULATE);
		textures[0].setBlending(Texture2D.FUNC_REPLACE);
		textures[4].setBlending(Texture2D.FUNC_REPLACE);
		textures[7].setBlending(Texture2D.FUNC_REPLACE);
		textures[8].setBlending(Texture2D.FUNC_REPLACE);

		trackData = new Track("pathi");
		cameras[0] = new Track("camera2");
		cameras[1] = new Track("camera_exp5");

		PolygonMode polygonMode = new PolygonMode();
		polygonMode.setCulling(PolygonMode.CULL_BACK);
		polygonMode.setShading(PolygonMode.SHADE_SMOOTH);
		polygonMode.setPerspectiveCorrectionEnable(true);

		CompositingMode compositing = new CompositingMode();
		// This mode draws opaque geometry with depth test and depth write; it is shared by the
		// player, field, banner, stands and poles.
		compositing.setBlending(CompositingMode.REPLACE);
		compositing.setDepthWriteEnable(true);
		compositing.setDepthTestEnable(true);

		world = new World();

		playerGroup = new ModelPart("pimu", new Appearance());
		playerGroup.reset();
		fieldGroup = new ModelPart("maki", new Appearance());
		bannerGroup = new ModelPart("aita", new Appearance());
		backdropGroup = new ModelPart("tausta2", new Appearance());
		standGroup = new ModelPart("katsomot", new Appearance());
		poleGroup = new ModelPart("tolpat", new Appearance());
		treeGroup = new ModelPart("kuuset", new Appearance());

		Appearance flareAppearance = new Appearance();
		flareGroups[0] = new ModelPart("lensflare", flareAppearance);
		for(int i = 1; i < 2; i++) {
			flareGroups[i] = new Part(flareAppearance, flareGroups[0]);
		}

		world.addChild(backdropGroup.node);
		world.addChild(fieldGroup.node);
		world.addChild(bannerGroup.node);
		world.addChild(poleGroup.node);
		world.addChild(standGroup.node);
		world.addChild(playerGroup.node);
		world.addChild(treeGroup.node);
		// The camera must be in the world before it can be made the active camera.
		world.addChild(camera);
		world.setActiveCamera(camera);

		CompositingMode flareCompositing = new CompositingMode();
		// Flares are added on top and skip the depth test, so they are drawn over the scene.
		flareCompositing.setBlending(CompositingMode.ALPHA_ADD);
		flareCompositing.setDepthWriteEnable(false);
		flareCompositing.setDepthTestEnable(false);

		PolygonMode flarePolygon = new PolygonMode();
		flarePolygon.setCulling(PolygonMode.CULL_NONE);
		flarePolygon.setShading(PolygonMode.SHADE_FLAT);
		flarePolygon.setPerspectiveCorrectionEnable(true);

		PolygonMode polygonMode2 = new PolygonMode();
		polygonMode2.setCulling(PolygonMode.CULL_BACK);
		polygonMode2.setShading(PolygonMode.SHADE_FLAT);
		polygonMode2.setPerspectiveCorrectionEnable(false);

		PolygonMode polygonMode3 = new PolygonMode();
		polygonMode3.setCulling(PolygonMode.CULL_BACK);
		polygonMode3.setShading(PolygonMode.SHADE_FLAT);
		polygonMode3.setPerspectiveCorrectionEnable(true);

		playerGroup.appearance.setPolygonMode(polygonMode2);
		fieldGroup.appearance.setPolygonMode(polygonMode);
		bannerGroup.appearance.setPolygonMode(polygonMode3);
		backdropGroup.appearance.setPolygonMode(polygonMode3);
		standGroup.appearance.setPolygonMode(polygonMode3);
		poleGroup.appearance.setPolygonMode(polygonMode2);
		playerGroup.appearance.setCompositingMode(compositing);
		fieldGroup.appearance.setCompositingMode(compositing);
		bannerGroup.appearance.setCompositingMode(compositing);
		standGroup.appearance.setCompositingMode(compositing);
		poleGroup.appearance.setCompositingMode(compositing);

		CompositingMode compositing3 = new CompositingMode();
		// The backdrop is drawn additively but still writes depth.
		compositing3.setBlending(CompositingMode.ALPHA_ADD);
		compositing3.setDepthWriteEnable(true);
		compositing3.setDepthTestEnable(true);
		backdropGroup.appearance.setCompositingMode(compositing3);

		CompositingMode compositing2 = new CompositingMode();
		compositing2.setBlending(CompositingMode.ALPHA);
		// Trees are alpha-blended without writing depth, so overlapping tree cards do not hide
		// each other.
		compositing2.setDepthWriteEnable(false);
		compositing2.setDepthTestEnable(true);
		treeGroup.appearance.setPolygonMode(flarePolygon);
		treeGroup.appearance.setCompositingMode(compositing2);

		bannerGroup.appearance.setTexture(0, textures[2]);
		backdropGroup.appearance.setTexture(0, textures[3]);
		fieldGroup.appearance.setTexture(0, textures[1]);
		playerGroup.appearance.setTexture(0, textures[6]);
		standGroup.appearance.setTexture(0, textures[5]);
		treeGroup.appearance.setTexture(0, textures[7]);

		this.polygonMode.setCulling(PolygonMode.CULL_BACK);
		this.polygonMode.setShading(PolygonMode.SHADE_FLAT);
		this.polygonMode.setPerspectiveCorrectionEnable(true);

		flareAppearance.setTexture(0, textures[4]);
		flareAppearance.setPolygonMode(flarePolygon);
		flareAppearance.setCompositingMode(flareCompositing);

		for(int i = 0; i < 2; i++) {
			world.addChild(flareGroups[i].node);
		}

		// Moves the tree group down by 3000 units.
		treeGroup.transform.postTranslate(0, -3000, 0);
		treeGroup.node.setTransform(treeGroup.transform);

		material.setVertexColorTrackingEnable(true);
		material.setColor(Material.SPECULAR, 0xffffffff);
		material.setShininess(0.0f);

		Appearance snowAppearance = new Appearance();
		CompositingMode compositing4 = new CompositingMode();
		compositing4.setBlending(CompositingMode.ALPHA_ADD);
		// Snow puffs add light and are hidden by terrain, but do not hide each other.
		compositing4.setDepthWriteEnable(false);
		compositing4.setDepthTestEnable(true);

		snowAppearance.setCompositingMode(compositing4);

		for(int i = 0; i < 6; i++) {
			snowSprites[i] = new Sprite3D(true, images2D[8], snowAppearance);
			snowSprites[i].setRenderingEnable(true);
			world.addChild(snowSprites[i]);
		}

		flareScale[0] = flareScale[1] = 0;

		// pairs of start and end times during which each flare is hidden
		flareRanges[1][0] = 9125;
		flareRanges[1][1] = 9425;

		flareRanges[1][2] = 0;
		flareRanges[1][3] = 0;

		flareRanges[1][4] = 0;
		flareRanges[1][5] = 0;
		flareRanges[1][6] = 0;
		flareRanges[1][7] = 0;

		flareRanges[0][0] = 0;
		flareRanges[0][1] = 0;
		flareRanges[0][2] = 10025;
		flareRanges[0][3] = 10135;
		flareRanges[0][4] = 10270;
		flareRanges[0][5] = 10480;
		flareRanges[0][6] = 10590;
		flareRanges[0][7] = 10700;

		// The scene table must be filled before setupScene reads a row from it.
		initSceneTable();
		setupScene(startLevelOffset);

		// game.init runs only after the world and textures exist.
		game.init();

		clearKey();
		System.gc();
		loadBackground();
		System.gc();
	}

	public void applyLevelFlags(int[] flags) {

		// Flag 3 switches the flares and poles, flag 4 the backdrop, flag 5 the field texture and
		// flag 6 the shared blending mode.
		if(flags[3] == 1) {
			for(int i = 0; i < 2; i++) {
				flareGroups[i].node.setRenderingEnable(true);
			}
			poleGroup.node.setRenderingEnable(true);
		} else {
			for(int i = 0; i < 2; i++) {
				flareGroups[i].node.setRenderingEnable(false);
			}
			poleGroup.node.setRenderingEnable(false);
		}

		if(flags[4] == 1) {
			backdropGroup.node.setRenderingEnable(true);
		} else {
			backdropGroup.node.setRenderingEnable(false);
		}

		if(flags[5] == 1) {
			fieldGroup.appearance.setTexture(0, textures[1]);
		} else {
			fieldGroup.appearance.setTexture(0, null);
		}

		if(flags[6] == 1) {
			compositing.setBlending(CompositingMode.ALPHA);
		} else {
			compositing.setBlending(CompositingMode.REPLACE);
		}

		// Flag 7 can only hide the stands and banner; setupScene switches them back on before
		// calling here.
		if(flags[7] != 1) {
			standGroup.node.setRenderingEnable(false);
			bannerGroup.node.setRenderingEnable(false);
		}

		// Flags 9 and 10 choose the mipmap level filter and the texel filter for every loaded
		// texture.
		int filtering1 = Texture2D.FILTER_BASE_LEVEL;
		int filtering2 = Texture2D.FILTER_NEAREST;
		if(flags[9] == 1) {
			filtering1 = Texture2D.FILTER_NEAREST;
		}
		if(flags[10] == 1) {
			filtering2 = Texture2D.FILTER_LINEAR;
		}
		for(int i = 0; i < 9; i++) {
			if(textures[i] != null) {
				textures[i].setFiltering(filtering1, filtering2);
			}
		}
	}

	public int startGame(int mode) {
		System.gc();

		previousState = game.state;

		paused = false;
		menuOnly = false;
		retrying = false;

		resetClock();

		cameraMode = 0;

		// nextInt() % 10 lies between -9 and 9, and the sign is then removed, so the scene row is
		// 0 to 9.
		int offset = random.nextInt() % 10;
		if(offset < 0) offset = -offset;
		if(offset > 9) offset = 9;

		pendingSound = -1;
		uiState = 0;
		panelShown = false;
		panelSlide = -100;
		canRetry = false;

		resetSprites();

		// Mode 10 shows the menu backdrop, mode 2 is the automatic demo with the other skin, and
		// every other mode opens the help text first.
		if(mode == 10) {
			uiState = 8;
		} else {
			if(mode == 2) {
				setPlayerTexture(true);
				autoPlay = true;
			} else {
				setPlayerTexture(false);

				autoPlay = false;
				uiState = 6;
			}
		}

		tutorialStep = 0;

		if(mode > 70) {
			competitionMode = true;
		} else {
			competitionMode = false;
		}

		// Modes above 70 start competition stage mode - 71. Mode 5 uses scene row 3, and other
		// modes use a random row.
		if(competitionMode) {
			stage = mode - 71;
			livesLeft = 5;
			levelIndex = 0;
			startLevelOffset = 4 - stage;
		} else if(mode == 5) {
			startLevelOffset = 3;
		} else {
			startLevelOffset = offset;
		}

		levelIndex = 0;

		applyLevelFlags(game.visualFlags);

		inRound = true;
		stageOver = false;
		// Mode 99 is also above 70, so it first takes the competition branch; loadGame then
		// replaces the stage, lives, scene row and game state from the record.
		if(mode == 99) {
			if(hasAutosave()) {
				loadGame();
			}
		} else if(competitionMode && mode != 99) {
			saveGame();
		}

		setupScene(startLevelOffset);

		// Blocks the calling thread: each pass plays a queued sound, repaints synchronously and
		// sleeps about 20 ms until stopGame or pauseGame clears inRound.
		while(inRound) {
			try {
				if(pendingSound != -1) {
					game.playSound(pendingSound);
					pendingSound = -1;
				}
				game.repaint();

				game.serviceRepaints();

				Thread.sleep(20);

			} catch(Exception e) {
			}
		}

		panelSlide = -100;

		return 0;
	}

	private static void clearKey() {
		pendingKey = 0;
	}

	public void pressJump(int key) {
		// Presses are ignored while the previous grab pose is still fading out.
		if(!jumpTimed) {
			jumpStartKey = key;
			jumpStartTime = nowMs;
			jumpReleaseMs = -10000;
			jumpHoldMs = 0;
			jumpHoldTicks = 0;
			jumpReady = true;
			if(jumpIndex < maxJumps - 1) {
				// A new slot is only taken when the current grab was held over 350 ms; a shorter
				// tap is overwritten by the next press. Slots stop at maxJumps - 1.
				if(jumpIndex == -1 || jumpHold[jumpIndex] > 350) {
					jumpIndex++;
				}
			}

			jumpHold[jumpIndex] = 0;
			jumpKinds[jumpIndex] = key;
		}
	}

	public void releaseJump(int key) {
		// Only the key that started the grab can end it; its pose weight at that moment is kept
		// for the fade.
		if(jumpStartKey == key) {
			jumpReady = false;
			jumpReleaseMs = nowMs;
			jumpHoldMs = jumpHoldTicks;
		}
	}

	public void updateJump() {

		if(replaying) {
			// During a replay, shifting the timestamps by each frame step keeps the hold and
			// release times fixed.
			jumpStartTime += frameStepMs;
			if(jumpReleaseMs > 0) {
				jumpReleaseMs += frameStepMs;
			}
			return;
		}

		if(uiState == 2) {
			jumpTimed = false;
			if(jumpReady) {
				// While the key is held, the pose weight is the time held, capped at 512; jumpHold
				// keeps the uncapped time for scoring.
				jumpHoldTicks = nowMs - jumpStartTime;
				jumpHold[jumpIndex] = jumpHoldTicks;
				if(jumpHoldTicks > 512) {
					jumpHoldTicks = 512;
				}
				jumpTimed = true;
			} else {
				// after release the pose unwinds twice as fast
				jumpHoldTicks = 2 * (jumpReleaseMs - nowMs) + jumpHoldMs;
				if(jumpHoldTicks < 0) {
					jumpHoldTicks = 0;
				} else {
					jumpTimed = true;
				}
			}

			// Grab kinds 2 to 5 select animation frames 5 to 8.
			switch(jumpStartKey) {
			case 2:
				jumpFrame = 5;
				break;
			case 3:
				jumpFrame = 6;
				break;
			case 4:
				jumpFrame = 7;
				break;
			case 5:
				jumpFrame = 8;
				break;
			}
		}
	}

	public void restartGame() {
		panelSlide = -100;
		clearKey();
		resetTimer();
		// Restarts competition stage 0 at full lives, then saves the autosave at once.
		game.state = 71;
		previousState = 71;
		competitionMode = true;
		stage = 0;
		livesLeft = 5;
		levelIndex = 0;
		uiState = 6;

		setupScene(4 - stage);
		saveGame();
	}

	public void keyPressed(int keyCode) {

		if(replaying) {
			// During a replay, only a confirm key does anything, and it ends the replay.
			switch(keyCode) {
			case -6:
			case -5:
			case KEY_NUM5:
				replaying = false;
				break;
			}
			return;
		}

		pendingKey = keyCode;

		// While game.state is 2, only the pause key below is handled.
		if(game.state != 2) {
			switch(uiState) {
			case 0:
				switch(keyCode) {
				case -6:
				case -5:
				case KEY_NUM5:
					startRound();
					break;
				}
				break;
			case 1:
				switch(keyCode) {
				case -6:
				case -5:
				case KEY_NUM5:
					if(!autoPlay) {
						panelSlide = -100;
						popMs = nowMs;
						// A press on the in-run freezes the countdown at the time left to
						// take-off, in milliseconds.
						hintMs = (2688 - segmentProgress) * segmentLength / 256;
					} else if(autoPlay && competitionMode) {
						setPlayerTexture(false);
						uiState = 5;
						panelSlide = -100;
						autoPlay = false;
					}
					break;
				}
				break;
			case 2:
				switch(keyCode) {
				case -6:
				case -5:
				case KEY_NUM5:
					if(autoPlay && competitionMode) {
						setPlayerTexture(false);
						uiState = 5;
						panelSlide = -100;
						autoPlay = false;
					}
					break;
				// Right arrow or 6 starts grab kind 2, left arrow or 4 kind 3, down arrow or 8
				// kind 5, and up arrow or 2 kind 4.
				case -4:
				case KEY_NUM6:
					if(!autoPlay) {
						pressJump(2);
					}
					break;
				case -3:
				case KEY_NUM4:
					if(!autoPlay) {
						pressJump(3);
					}
					break;
				case -2:
				case KEY_NUM8:
					if(!autoPlay) {
						pressJump(5);
					}
					break;
				case -1:
				case KEY_NUM2:
					if(!autoPlay) {
						pressJump(4);
					}
					break;
				}
				break;
			case 3:
				switch(keyCode) {
				case -6:
				case -5:
				case KEY_NUM5:
					// Panels need two presses: the first finishes the opening animation, and the
					// second acts.
					if(!panelShown || panelSlide < 0) {
						panelSlide = 0;
					} else {
						panelSlide = -100;
						clearKey();
						resetTimer();
						if(game.state != 5 && !autoPlay) {
							retrying = false;
							uiState = 4;
						} else if(autoPlay && competitionMode) {
							uiState = 5;
							setPlayerTexture(false);
							autoPlay = false;
						} else if(game.state == 5 && canRetry) {
							restartGame();
						} else {
							uiState = 6;
						}
					}
					break;
				}
				break;
			case 4:
				switch(keyCode) {
				case -6:
				case -5:
				case KEY_NUM5:
					cameraMode = 0;
					if(!autoPlay) {
						if(!panelShown || panelSlide < 0) {
							panelSlide = 0;
							break;
						}
						panelSlide = -100;
						clearKey();

						// The later checks override this default; a game in state 6 ends on the
						// help text.
						uiState = 7;
						if(competitionMode && !stageOver && !autoPlay) {
							retrying = false;
							queueMoves();
							uiState = 5;
							setPlayerTexture(false);
							setupScene(startLevelOffset);
						}
						if(competitionMode && stageOver && !autoPlay) {
							retrying = false;
							uiState = 7;
						}
						if(game.state == 6) {
							uiState = 6;
							setPlayerTexture(false);
							setupScene(startLevelOffset);
						}
					}
					setPlayerTexture(false);
					// falls through into the scroll up handling
				case -1:
				case KEY_NUM2:
					if(scrollPos > 0) {
						scrollPos--;
						scrollAnimY = 200;
					}
					break;
				case -2:
				case KEY_NUM8:
					if(scrollPos < pageCount - 1) {
						scrollPos++;
						scrollAnimX = 200;
					}
					break;
				}
				break;
			case 5:
			case 6:
			case 8:
				switch(keyCode) {
				case -6:
				case -5:
				case KEY_NUM5:
					if(!panelShown || panelSlide < 0) {
						panelSlide = 0;
					} else {
						panelSlide = -100;
						clearKey();
						setPlayerTexture(false);
						if(uiState != 8) {
							// In competition, the level card leads to the auto-run offer; after a
							// retry, it starts the round directly.
							if(competitionMode && !autoPlay) {
								queueMoves();
								if(uiState == 5) {
									if(!retrying) {
										uiState = 10;
									} else {
										autoPlay = false;
										setPlayerTexture(false);
										queueMoves();
										startRound();
										return;
									}
								} else {
									uiState = 5;
								}
							} else {
								// In the tutorial, confirm steps through the first three help
								// pages before waiting for the start key.
								if(game.state == 5 && tutorialStep < 2) {
									tutorialStep++;
								} else {
									uiState = 0;
								}
							}
						} else {
							pauseGame();
						}
					}
					break;
				case -2:
				case KEY_NUM8:
					if(scrollPos < pageCount - 1) {
						scrollPos++;
						scrollAnimX = 200;
					}
					break;
				case -1:
				case KEY_NUM2:
					if(scrollPos > 0) {
						scrollPos--;
						scrollAnimY = 200;
					}
					break;
				}
				break;
			case 7:
				switch(keyCode) {
				case -6:
				case -5:
				case KEY_NUM5:
					if(!panelShown || panelSlide < 0) {
						panelSlide = 0;
					} else {
						panelSlide = -100;
						clearKey();
						// With no lives left, the same stage restarts from level 1 at full lives;
						// otherwise the session ends.
						if(competitionMode && livesLeft < 1 && !autoPlay) {
							livesLeft = 5;
							levelIndex = 0;
							uiState = 6;
							stageOver = false;
							retrying = false;
							setPlayerTexture(false);
							setupScene(startLevelOffset);
						} else {
							stopGame();
						}
					}
					break;
				}
				break;
			case 9:
				switch(keyCode) {
				case -6:
				case -5:
				case KEY_NUM5:
					if(!panelShown || panelSlide < 0) {
						panelSlide = 0;
					} else {
						panelSlide = -100;
						clearKey();
						if(canRetry) {
							uiState = 2;
						} else {
							uiState = 6;
						}
					}
					break;
				case -2:
				case KEY_NUM8:
					if(scrollPos < pageCount - 1) {
						scrollPos++;
						scrollAnimX = 200;
					}
					break;
				case -1:
				case KEY_NUM2:
					if(scrollPos > 0) {
						scrollPos--;
						scrollAnimY = 200;
					}
					break;
				}
				break;
			case 10:
				switch(keyCode) {
				// On the auto-run offer, the right soft key skips the demonstration.
				case -7:
					autoPlay = false;
					setPlayerTexture(false);
					if(competitionMode) {
						queueMoves();
						startRound();
						return;
					}
					uiState = 0;
					return;
				case -6:
				case -5:
				case KEY_NUM5:
					if(!panelShown || panelSlide < 0) {
						panelSlide = 0;
					} else {
						panelSlide = -100;
						clearKey();

						// Confirm plays the level's task automatically; in competition, presetRun
						// makes the run follow levelTable.
						autoPlay = true;
						setPlayerTexture(true);
						if(competitionMode) {
							presetRun = true;
							queueMoves();
							startRound();
							retrying = true;
						}
						cameraMode = 2;
					}
					break;
				}
				break;
			case 11:
				switch(keyCode) {
				case -6:
				case -5:
				case KEY_NUM5:
					uiState = pausedState;
					break;
				}
				break;
			}
		}

		// -7 pauses the game in any state, after the state-specific handling above.
		if(keyCode == -7) {
			pauseGame();
		}
	}

	public void keyReleased(int keyCode) {

		// Only releasing the most recently pressed key stops the tilt input.
		if(keyCode == pendingKey) {
			pendingKey = 0;
		}

		switch(uiState) {
		case 2:
			switch(keyCode) {
			case -4:
			case KEY_NUM6:
				releaseJump(2);
				break;
			case -3:
			case KEY_NUM4:
				releaseJump(3);
				break;
			case -2:
			case KEY_NUM8:
				releaseJump(5);
				break;
			case -1:
			case KEY_NUM2:
				releaseJump(4);
				break;
			}
			break;
		}
	}

	public void setPlayerTexture(boolean primary) {
		if(primary) {
			// Slot 0 is the skin for automatic runs; slot 6 is the normal skin.
			playerGroup.appearance.setTexture(0, textures[0]);
		} else {
			playerGroup.appearance.setTexture(0, textures[6]);
		}
	}

	public void resetSprites() {
		Transform snowTransform = new Transform();
		snowTimer = 0;
		// Zero life frees every puff for reuse, and the identity transform parks them at the
		// origin.
		for(int i = 0; i < 6; i++) {
			snowTransform.setIdentity();
			snowX[i] = 0;
			snowY[i] = 0;
			snowZ[i] = 0;
			snowLife[i] = 0;
			snowTransform.postTranslate(snowX[i], snowY[i], snowZ[i]);
			snowTransform.postScale(1, 1, 1);
			snowSprites[i].setTransform(snowTransform);
		}
	}

	public void startRound() {
		// Moves the round's origin to now, so physics restarts from the top of the in-run.
		roundStartMs = nowMs;
		rawY = 0;
		rawX = 0;
		jumpStartKey = -1;
		jumpReady = false;
		jumpStartTime = -10000;
		jumpReleaseMs = -10000;
		jumpTimed = false;
		jumpFrame = 0;
		popMs = 0;
		crashed = false;
		fellDown = false;
		flipped = false;
		jumpIndex = -1;
		uiState = 1;
		cameraMode = 0;
		hintMs = 0;

		for(int i = 0; i < moveIcons.length; i++) {
			moveIcons[i] = 0;
		}
		moveIconCount = 0;

		lastRollStep = 0;
		lastSpinStep = 0;

		lastJumpIndex = -1;

		snowTimer = 0;

		if(autoPlay) {
			cameraMode = 2;
			if(presetRun) {
				// levelTable rows start at levelIndex * 4 + 20 * stage, so each stage holds five
				// levels. The spin entry times 512 gives that many 180-degree spins in raw units,
				// and the roll entry is doubled for whole 360-degree rolls.
				autoSpin = levelTable[levelIndex * 4 + 20 * stage + 0] * 16 * 32;
				autoFlip = levelTable[levelIndex * 4 + 20 * stage + 1] * 16 * 32 * 2;
			} else {
				// Random runs use x from -5 to 10 and y from -3 to 4. Values of x above 6 and y
				// values of 3, -3 and 1 become 0.
				int x = (random.nextInt() & 15) - 5;
				int y = (random.nextInt() & 7) - 3;

				if(y == 3 || y == -3 || y == 1) {
					y = 0;
				}

				if(x > 6) {
					x = 0;
				}
				autoSpin = x * 16 * 32;
				autoFlip = y * 16 * 32;
			}
		}

		tickCount++;

		// Sound 2 is queued for startGame's loop to play.
		pendingSound = 2;
	}

	public void finishRound(boolean replay) {
		int turns = pitchTurns;
		if(pitchTurns < 0) {
			turns = -pitchTurns;
		}
		int turnsDeg = turns * 180;
		clearMoves();

		lastScore = 0;

		String word[] = new String[] {
			game.trickWord0,
			game.trickWord1,
			game.trickWord2,
			game.trickWord3
		};

		String rollWord[] = new String[] {
			game.rollWord0,
			game.rollWord1
		};

		String translation = "";

		if(pitchTurns != 0) {
			if(pitchTurns < 0) {
				addMove(10);
				translation += game.turnLeftWord;
			} else if(pitchTurns > 0) {
				addMove(11);
				translation += game.turnRightWord;
			}
			translation += turnsDeg + " ";
			// 99 plus the half-turn count gives the rotation code; for example, one half turn
			// gives 100, shown as 180.
			addMove(99 + turnsDeg / 180);
		}

		if(rollTurns != 0) {
			int rollTurnsAbs = rollTurns;
			if(rollTurnsAbs < 0) {
				rollTurnsAbs = -rollTurnsAbs;
			}
			// Roll counts 2 to 5 add a trick word, but only 2 and 3 add a move code.
			if(rollTurnsAbs > 1 && rollTurnsAbs < 6) {
				translation += word[rollTurnsAbs - 2] + " ";
				if(rollTurnsAbs == 2) addMove(12);
				if(rollTurnsAbs == 3) addMove(13);
			}
			if(rollTurns < 0) {
				translation += rollWord[1] + " ";
				addMove(7);
			} else {
				translation += rollWord[0] + " ";
				addMove(6);
			}
			translation += game.landingWord;
			addMove(9);
		}

		int roundScore = 0;

		// Each angle error of up to 45 degrees scores linearly from 100 down to 0; for example, a
		// roll error of 9 scores 80 and rollPct becomes 81.
		float rollScore = 100 - rollError / 45.0f * 100.0f;
		float pitchScore = 100 - pitchError / 45.0f * 100.0f;
		if(rollScore > 0 && !crashed) {
			roundScore += rollScore;
			rollPct = (int)rollScore + 1;
		}
		if(pitchScore > 0 && !crashed) {
			roundScore += pitchScore;
			pitchPct = (int)pitchScore + 1;
		}

		if(!crashed) {
			// For example, one roll with two spins gives 9 * 100 + 4 * 100 + 4 * 4 * 20 = 1620.
			roundScore += (rollTurns * 3) * (rollTurns * 3) * 100
					+ pitchTurns * pitchTurns * 100
					+ pitchTurns * pitchTurns * (rollTurns * 2) * (rollTurns * 2) * 20;
		}

		for(int i = 0; i < jumpIndex + 1; i++) {
			// A grab scores half of its hold time beyond 350 ms, plus 1000 the first time that
			// kind appears; for example, 850 ms scores 250 + 1000.
			int score = jumpHold[i] - 350;

			if(score > 0) {
				if(i == 0) {
					if(!translation.equals("")) {
						translation += game.firstWord;
						addMove(1);
					}
				} else {
					translation += game.separatorWord;
					addMove(0);
				}

				switch(jumpKinds[i]) {
				case 2:
					translation += game.jumpWord2;
					addMove(2);
					break;
				case 3:
					translation += game.jumpWord3;
					addMove(3);
					break;
				case 4:
					translation += game.jumpWord4;
					addMove(4);
					break;
				case 5:
					translation += game.jumpWord5;
					addMove(5);
					break;
				}
			}

			int newTrick = 1;
			for(int j = 0; j < i; j++) {
				if(jumpKinds[j] == jumpKinds[i]) {
					newTrick = 0;
				}
			}

			if(score > 0 && !fellDown) {
				roundScore += (score >> 1);
				if(newTrick != 0) {
					roundScore += 1000;
				}
			}
		}

		// Taking off sooner after the start press scores more; 100 ms gives 80, and 500 ms or more
		// gives 0.
		float landingRating = (500 - landingMs) / 5.0f;
		if(landingRating < 0) landingRating = 0;
		int finalScore = (int)(roundScore + landingRating);

		if(crashed) {
			// A crash and a fall each divide the score by 8; for example, 3130 becomes 391 after
			// one of them.
			finalScore = finalScore >> 3;
		}

		if(fellDown) {
			finalScore = finalScore >> 3;
		}

		if(flipped) {
			finalScore += 100;
		}

		if(translation.equals("")) {
			addMove(8);
		}

		if(replay) {
			// Only a clean landing can pass the task check, since every failed check below only
			// clears the flag.
			roundPassed = true;
		}

		// compare the jump with the current level's task
		translation = "";

		// An XOR of two ints is non-negative only when their sign bits agree, so the input must
		// also lean the same way as the task. A zero task counts as positive here, so even a
		// slightly negative rawY fails it.
		if(pitchTurns == levelTable[levelIndex * 4 + 20 * stage + 0]
				&& (levelTable[levelIndex * 4 + 20 * stage + 0] ^ rawY) > -1) {
			translation += "h-correct ";
		} else {
			translation += "h-fail ";
			roundPassed = false;
		}

		if(rollTurns == levelTable[levelIndex * 4 + 20 * stage + 1]
				&& (levelTable[levelIndex * 4 + 20 * stage + 1] ^ rawX) > -1) {
			translation += "v-correct ";
		} else {
			translation += "v-fail ";
			roundPassed = false;
		}

		// The number of grabs taken must equal the number of non-zero grab entries, and each grab
		// must match its entry in order.
		int numTricks = (levelTable[levelIndex * 4 + 20 * stage + 2] != 0 ? 1 : 0) + (levelTable[levelIndex * 4 + 20 * stage + 3] != 0 ? 1 : 0);
		if(numTricks != jumpIndex + 1) {
			translation += "trx-fail ";
			roundPassed = false;
		}
		if(jumpIndex > -1) {
			if(levelTable[levelIndex * 4 + 20 * stage + 2] == jumpKinds[0]) {
				translation += "tr1-correct ";
			} else {
				translation += "tr1-fail ";
				roundPassed = false;
			}
		}

		if(jumpIndex > 0) {
			if(levelTable[levelIndex * 4 + 20 * stage + 3] == jumpKinds[1]) {
				translation += "tr2-correct ";
			} else {
				translation += "tr2-fail ";
				roundPassed = false;
			}
		}

		if(fellDown || crashed) {
			roundPassed = false;
			translation += "fall-fail ";
		}

		if(!replay) {
			roundPassed = false;
		}

		if(competitionMode) {
			if(!autoPlay) {
				// A pass moves to the next level and a failure costs a life; the autosave is
				// rewritten either way.
				if(roundPassed && levelIndex < 5) {
					levelIndex++;
				} else {
					livesLeft--;
					if(livesLeft < 1) {
						stageOver = true;
						panelSlide = -100;
					}
				}
				saveGame();
			}
			// Finishing level 5 ends the stage and removes the autosave.
			if(levelIndex >= 5) {
				stageOver = true;
				deleteAutosave();
			}
		}

		if((competitionMode && !roundPassed)
				|| fellDown
				|| crashed) {
			pendingSound = 3;
		}

		if(!replay) {
			finalScore = 0;
		}

		roundStartTime = nowMs;
		rawY = 0;
		rawX = 0;
		// Practice scores go into table 1, with today's date as the entry name.
		if(!autoPlay && game.state == 6) {
			bestRank = addScore(formatDate((calendar.get(Calendar.DAY_OF_MONTH) << 24)
					| ((calendar.get(Calendar.MONTH) + 1) << 16) | calendar.get(Calendar.YEAR)), 1, finalScore);
		}
		lastScore = finalScore;
		setDigits(finalScore);
	}

	public void updatePhysics() {
		// The last point has no following segment to interpolate into; for example, 20 points
		// gives 11399 ms.
		int maxTimeMs = (trackData.coords.length / 3 - 1) * segmentLength - 1;
		if(replaying) {
			roundStartMs += frameStepMs;
		}
		// Idle screens park the rider at the start of the track and switch to the swinging idle
		// view.
		if(uiState == 10
				|| uiState == 6
				|| (!competitionMode && uiState == 0)
				|| (competitionMode && uiState == 5)) {
			resetSprites();
			cameraMode = 3;
			roundStartMs = 0;
			segmentProgress = 0;
			timeOffset = 0;
			riderX = trackData.coords[0];
			riderY = trackData.coords[1];
			riderZ = trackData.coords[2];

			segmentIndex = 0;
			subFrac = 0;
			subFracInv = 256;

			elapsedMs = 0;
			// The demo outside competition keeps starting new random runs.
			if(autoPlay && !competitionMode) {
				presetRun = false;
				startRound();
			}

			if(!menuOnly) {
				pendingSound = 1;
			}

			menuOnly = true;
			return;
		}

		// The tutorial stop keeps pushing the start time forward, which freezes the run.
		if(uiState == 9) {
			cameraMode = 4;
			roundStartMs += frameStepMs;
			return;
		}

		menuOnly = false;

		elapsedMs = nowMs - roundStartMs;
		if(elapsedMs > maxTimeMs) {
			elapsedMs = maxTimeMs;
		}
		segmentIndex = elapsedMs / segmentLength;
		segmentProgress = elapsedMs * 256 / segmentLength;

		subFrac = (elapsedMs % segmentLength) * 256 / segmentLength;
		subFracInv = 256 - subFrac;
		// The end of the track is reached only after landing, and it decides whether to show the
		// log, retry the tutorial or restart the demo.
		if(elapsedMs == maxTimeMs) {
			if(uiState == 3) {
				panelSlide = -100;
				resetTimer();
				if(autoPlay) {
					if(competitionMode) {
						setPlayerTexture(false);
						uiState = 5;
						autoPlay = false;
					} else {
						presetRun = false;
						startRound();
					}
				} else if(game.state != 5) {
					uiState = 4;
				} else if(game.state == 5) {
					if(canRetry) {
						restartGame();
					} else {
						uiState = 6;
					}
				}
			}
		} else if(segmentProgress < 2688) {
			uiState = 1;
		} else if(segmentProgress < 4224) {
			// The first flight frame still has uiState 1, so this conversion runs once per jump.
			if(uiState == 1) {
				// take off: turn the collected input into rotations
				resultShown = false;

				landingMs = nowMs - popMs;
				if(!autoPlay && landingMs > 500) {
					rawY = 0;
					rawX = 0;
				}

				// Converts raw input to degrees; for example, rawX 1100 gives 386 degrees, one
				// roll, with 26 degrees left over.
				rawRoll = rawX * 180 / 16 / 32;
				rawPitch = rawY * 180 / 16 / 32;

				rollDeg = rawRoll % 360;
				pitchDeg = rawPitch % 360;
				if(rawRoll < 0) {
					// Rounds to the nearest whole roll and nearest half spin, away from zero on
					// negative input.
					rollTurns = (rawRoll - 180) / 360;
					targetRoll = ((rollDeg - 180) / 360) * 360;
				} else {
					rollTurns = (rawRoll + 180) / 360;
					targetRoll = ((rollDeg + 180) / 360) * 360;
				}
				if(rawPitch < 0) {
					pitchTurns = (rawPitch - 90) / 180;
					targetPitch = ((pitchDeg - 90) / 180) * 180;
				} else {
					pitchTurns = (rawPitch + 90) / 180;
					targetPitch = ((pitchDeg + 90) / 180) * 180;
				}

				// An odd multiple of 180 degrees means landing facing backwards.
				if((targetPitch / 180) % 2 != 0) {
					flipped = true;
				}

				// Folds each angle into its distance from the nearest landing angle; for example,
				// a 26-degree leftover gives rollError 26, and 200 degrees gives 160.
				pitchError = pitchDeg % 180;
				rollError = rollDeg % 360;

				if(rollError < 0) rollError = -rollError;
				if(pitchError < 0) pitchError = -pitchError;
				rollError -= 180;
				pitchError -= 90;
				if(rollError < 0) rollError = -rollError;
				if(pitchError < 0) pitchError = -pitchError;
				rollError = 180 - rollError;
				pitchError = 90 - pitchError;

				if(pitchError > 45 || rollError > 45) {
					crashed = true;
				}
			}

			if(autoPlay) {
				if(presetRun) {
					// Automatic runs press a grab between 6600 and 8400 ms and release it after
					// one second of hold; preset runs take the kinds from the level's grab
					// entries.
					if(!jumpReady
							&& segmentProgress < 3584
							&& segmentProgress > 2816) {
						int key = levelTable[levelIndex * 4 + 20 * stage + 2 + jumpIndex + 1];
						if(key != 0) {
							pressJump(key);
						}
					}
				} else if(!jumpReady
						&& segmentProgress < 3584
						&& segmentProgress > 2816) {
					pressJump((random.nextInt() & 3) + 2);
				}
				if(jumpReady && jumpHold[jumpIndex] > 1000) {
					releaseJump(jumpStartKey);
				}
			}

			// The tutorial stops here once, unless skipSpecial is set.
			if(game.state == 5 && !skipSpecial && uiState != 2) {
				uiState = 9;
			} else {
				uiState = 2;
				if(!autoPlay) {
					cameraMode = 1;
				}
			}

			if(!game.vibrated) {
				game.vibrate(50);
			}

		} else if(uiState != 3) {
			uiState = 3;
			if(autoPlay) {
				cameraMode = 1;
			}
			// A clean landing needs no crash and the grab pose fully released; otherwise the round
			// is scored as failed.
			if(!crashed && !jumpTimed) {
				pendingSound = 0;
				if(!resultShown) {
					finishRound(true);
					game.vibrate(100);
					resultShown = true;
				}
			} else {
				pendingSound = 3;
				if(!resultShown) {
					finishRound(false);
					game.vibrate(750);
					resultShown = true;
				}
			}

			game.vibrated = false;
		}

		if(uiState == 1) {
			if(autoPlay) {
				// The flight view is used for the last 1.5 s before take-off; the distant shot is
				// used before that.
				if(timeOffset > -1500 && timeOffset < 0) {
					cameraMode = 1;
				} else {
					cameraMode = 2;
				}

				int progress2 = elapsedMs;

				if(progress2 > 2048) progress2 = 2048;
				// Spin and half the roll build up over the first 2048 ms, then the roll builds
				// over the next 2048 ms while that half is taken back out of the spin. The result
				// leaves rawY at autoSpin and rawX at autoFlip.
				int autoFlipHalf = (autoFlip < 0 ? -autoFlip >> 1 : autoFlip >> 1);
				if(autoSpin < 0) autoFlipHalf = -autoFlipHalf;
				rawY = ((autoSpin + autoFlipHalf) * progress2) >> 11;
				progress2 = elapsedMs - 2048;
				if(progress2 > 2048) progress2 = 2048;
				if(progress2 < 0) progress2 = 0;
				rawX = (autoFlip * progress2) >> 11;
				rawY -= (autoFlipHalf * progress2) >> 11;
			} else {
				if((pendingKey == -1 || pendingKey == KEY_NUM2) && segmentProgress < 2688) {
					// Each held direction moves the input toward ±4096 by a step that shrinks with
					// distance; for example, a 20 ms frame adds 20 at 0 and 10 at 2048.
					int inv = 4096 - MathUtils.abs(rawX);
					rawX += (frameStepMs * inv) >> 12;
				}
				if((pendingKey == -2 || pendingKey == KEY_NUM8) && segmentProgress < 2688) {
					int inv = 4096 - MathUtils.abs(rawX);
					rawX -= (frameStepMs * inv) >> 12;
				}
				if((pendingKey == -4 || pendingKey == KEY_NUM6) && segmentProgress < 2688) {
					int inv = 4096 - MathUtils.abs(rawY);
					rawY -= (frameStepMs * inv) >> 12;
				}
				if((pendingKey == -3 || pendingKey == KEY_NUM4) && segmentProgress < 2688) {
					int inv = 4096 - MathUtils.abs(rawY);
					rawY += (frameStepMs * inv) >> 12;
				}
			}
		}
		if(uiState == 2) {
			if(autoPlay) {
				cameraMode = 0;
			}
			// Rotation shown so far, counted in whole turns; with 360 degrees of roll, the first
			// step comes at timeOffset 3100.
			int rollStep = (timeOffset + 500) * (rawX * 180 / 16 / 32) / segmentLength / 6 / 360;
			int spinStep = (timeOffset + 500) * (rawY * 180 / 16 / 32) / segmentLength / 6 / 360;

			if(lastRollStep != rollStep) {
				if(rollStep < lastRollStep) {
					// A roll step adds icon 6 or 7, and a spin step icon 4 or 5, depending on
					// direction.
					moveIcons[moveIconCount++ % moveIcons.length] = 6;
				} else {
					moveIcons[moveIconCount++ % moveIcons.length] = 7;
				}
			}
			if(lastSpinStep != spinStep) {
				if(spinStep < lastSpinStep) {
					moveIcons[moveIconCount++ % moveIcons.length] = 4;
				} else {
					moveIcons[moveIconCount++ % moveIcons.length] = 5;
				}
			}

			lastRollStep = rollStep;
			lastSpinStep = spinStep;

			// A grab gets its icon once it has been held past 350 ms, mapping kinds 2, 3, 4 and 5
			// to icons 2, 3, 0 and 1.
			if(jumpIndex >= 0 && jumpIndex != lastJumpIndex && jumpHold[jumpIndex] > 350) {
				int icon = -1;
				switch(jumpKinds[jumpIndex]) {
				case 2:
					icon = 2;
					break;
				case 3:
					icon = 3;
					break;
				case 4:
					icon = 0;
					break;
				case 5:
					icon = 1;
					break;
				}
				if(icon != -1) {
					moveIcons[moveIconCount++ % moveIcons.length] = icon;
				}
				lastJumpIndex = jumpIndex;
			}
		}
		updateJump();

		// The track is sampled at the same segment and fraction that the camera paths use.
		riderX = (int)MathUtils.splineInterpolate(trackData.coords, segmentIndex, subFrac / 256.0f, 0);
		riderY = (int)MathUtils.splineInterpolate(trackData.coords, segmentIndex, subFrac / 256.0f, 1);
		riderZ = (int)MathUtils.splineInterpolate(trackData.coords, segmentIndex, subFrac / 256.0f, 2);

		timeOffset = elapsedMs - 6300;
	}

	public void updateCamera(int mode) {
		float camX = 0, camY = 0, camZ = 0, fov = 40;

		switch(mode) {
		case 0:
		case 3: {
			// timePh repeats every 24 s; swing rises and falls between -500 and 500, giving a side
			// offset of about ±83.
			int timePh = -500 + (nowMs / 12) % 2000;
			float farX = 0;
			float farY = 0;
			float farZ = 0;
			int startX = 0;
			int timeoutMs = 1000;

			if(mode == 3 || elapsedMs < timeoutMs) {
				float swing;
				if(timePh > 500) {
					swing = 500 - (timePh - 500);
				} else {
					swing = timePh;
				}
				farY = 100;
				farZ = -200;
				farX = swing / 6.0f;
				startX = (int)(farX / 1.3f);
			}

			camX = MathUtils.splineInterpolate(cameras[0].coords, segmentIndex, subFrac / 256.0f, 0);
			camY = MathUtils.splineInterpolate(cameras[0].coords, segmentIndex, subFrac / 256.0f, 1);
			camZ = MathUtils.splineInterpolate(cameras[0].coords, segmentIndex, subFrac / 256.0f, 2);

			// During the first second, the camera slides from the swing point onto the path, and
			// the rider's x is blended the same way on a 0 to 256 scale.
			if(elapsedMs < timeoutMs) {
				float progress = (float)elapsedMs / timeoutMs;
				camX = camX * progress + farX * (1.0f - progress);
				camY = camY * progress + farY * (1.0f - progress);
				camZ = camZ * progress + farZ * (1.0f - progress);
				riderX = (riderX * (int)(progress * 256) + startX * (int)((1.0f - progress) * 256)) / 256;
			}

			riderZ += 40;
			riderY -= 40;
			fov = 70;
			break;
		}
		case 1: {
			// Flight view zoom widens with time; for example, 10 ms before take-off gives 29.9
			// degrees, capped at 70.
			fov = 30 + timeOffset / 100.0f;
			if(fov > 70) {
				fov = 70;
			}

			camX = MathUtils.splineInterpolate(cameras[1].coords, segmentIndex, subFrac / 256.0f, 0);
			camY = MathUtils.splineInterpolate(cameras[1].coords, segmentIndex, subFrac / 256.0f, 1);
			camZ = MathUtils.splineInterpolate(cameras[1].coords, segmentIndex, subFrac / 256.0f, 2);

			if(timeOffset >= 0 && timeOffset < 4000) {
				riderZ += 40;
				riderY -= 80;
			} else if(timeOffset >= 4000 && timeOffset < 6000) {
				// The look-at offset eases back to the rider between 4000 and 6000 ms after
				// take-off.
				riderZ += 40 - (timeOffset - 4000) / 50;
				riderY -= 80 - (timeOffset - 4000) / 50 * 2;
			}
			break;
		}
		case 2:
			camX = 800;
			camY = -500;
			camZ = 500;
			fov = 15;
			break;
		case 4:
			camX = 0;
			camY = 0;
			camZ = 170;
			riderZ = 0;
			riderY = 0;
			riderX = 0;
			fov = 75;
			break;
		}

		float upX = 0;

		if(timeOffset > 0 && uiState != 0) {

			int frac = timeOffset;
			if(frac > 2048) frac = 2048;

			upX = upX * (2048 - frac) / 2048.0f;
		} else {
			int frac = 2048 - elapsedMs;
			if(frac > 0) {
				upX = upX * (2048 - frac) / 2048.0f;
			}
		}

		MathUtils.lookAt(cameraTransform,
				camX, camY, camZ,
				riderX, riderY + 60, riderZ,
				0.0f, 1.0f, upX);
		// An aspect of 0.8 matches the 128 by 160 viewport.
		camera.setPerspective(fov, 0.8f, 10.1f, 28000.0f);
	}

	private void drawPanel(Graphics g, String title, String body, int mode, String left, String right) {
		int titleHeight = game.titleFont.getHeight() + 4;
		int footerHeight = game.smallFont.getHeight() + 4;
		int boxX = 4;
		int boxY = titleHeight;
		int boxWidth = 120;
		int boxHeight = 160 - (titleHeight + footerHeight) - 16;

		// the panel grows into place while panelSlide climbs to zero
		if(panelSlide < 0) {
			// Steps of 1 + (-slide / 3) take -100 to 0 in ten frames: -66, -43, -28, -18 and so
			// on.
			panelSlide += 1 + (-panelSlide / 3);
			boxY -= panelSlide;
			boxHeight += panelSlide * 2;
			boxX -= panelSlide;
			boxWidth += panelSlide * 2;
			panelShown = false;
		} else if(panelSlide >= 0) {
			panelSlide = 0;
		}

		g.setFont(game.smallFont);
		// Text is wrapped once, when the panel finishes opening, rather than on every frame.
		if(panelSlide >= 0 && !panelShown) {
			if(game.state == 10) {
				wrapText(1, body, boxWidth - 8, boxHeight - 4);
			} else {
				if(isRtl) {
					if(mode == 4) {
						// Right-to-left move logs keep two lines free under the text for the
						// score.
						wrapText(0, body, boxWidth - 4, boxHeight - 4 - game.smallFont.getHeight() * 2);
					} else {
						wrapText(0, body, boxWidth - 4, boxHeight - 4);
					}
				} else {
					wrapText(0, body, boxWidth - 4, boxHeight - 4);
				}
			}
			// wrap again narrower to make room for the scroll bar
			if(pageCount > 1) {
				int scrollBarW = 10;
				if(game.state == 10) {
					wrapText(1, body, boxWidth - (scrollBarW + 8), boxHeight - 4);
				} else if(isRtl) {
					if(mode == 4) {
						wrapText(0, body, boxWidth - (scrollBarW + 8), boxHeight - 4 - game.smallFont.getHeight() * 2);
					} else {
						wrapText(0, body, boxWidth - (scrollBarW + 8), boxHeight - 4);
					}
				} else {
					wrapText(0, body, boxWidth - (scrollBarW + 8), boxHeight - 4);
				}
			}
			panelShown = true;
			scrollPos = 0;
			scrollAnimX = 0;
			scrollAnimY = 0;
		}

		game.fillPanel(g, 64 - boxWidth / 2, 4, boxWidth, titleHeight, 0x9F002244);
		game.fillPanel(g, boxX, boxY + 8, boxWidth, boxHeight, 0x9F002244);
		game.fillPanel(g, 64 - boxWidth / 2, 160 - (footerHeight + 4), boxWidth, footerHeight, 0x9F002244);
		g.setColor(0xCCEEFFFF);
		g.drawRect(64 - boxWidth / 2, 4, boxWidth, titleHeight);
		g.drawRect(boxX, boxY + 8, boxWidth, boxHeight);
		g.drawRect(64 - boxWidth / 2, 160 - (footerHeight + 4), boxWidth, footerHeight);
		g.setColor(0xFFFFFF);

		if(panelSlide >= 0 && panelShown) {
			int scrollBarW;
			if(pageCount > 1) {
				scrollBarW = 10;
			} else {
				scrollBarW = 0;
			}

			g.setFont(game.titleFont);

			if(mode == 4 && bestRank > 0 && bestRank <= 10) {
				if(game.state == 6 && !autoPlay && lastScore > 0) {
					title = game.textNewHighScore;
				}
			}

			g.setFont(game.smallFont);
			g.setColor(0xFFFFFF);
			if(mode == 4) {
				drawMoveLog(g, boxX + 4, boxY + 14 + 0);
			} else {
				if(!isRtl && (mode == 5 || mode == 10)) {
					int historyY = 3 * game.smallFont.getHeight() + 4;
					g.setColor(0xC5FE00);
					drawMoveHistory(g, boxX + 4, boxY + 14 + historyY);
				}
				g.setColor(0xFFFFFF);

				if(game.state == 10) {
					drawTextLines(g, 1, boxX + 4, boxY + 12, scrollPos * linesPerPage);
				} else {
					drawTextLines(g, 0, boxX + 4, boxY + 12, scrollPos * linesPerPage);
				}
			}

			g.setFont(game.titleFont);
			g.setColor(0x55111111);
			g.drawString(title, 65, 7, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0xC5FE00);
			g.drawString(title, 64, 6, Graphics.TOP | Graphics.HCENTER);

			g.setColor(0xFFFFFF);
			g.setFont(game.smallFont);
			if(mode == 10) {
				left = game.leftWord;
				right = game.rightWord;
			}

			g.drawString(left, 64, 160 - (footerHeight + 2), Graphics.TOP | Graphics.HCENTER);
			g.drawString(right, boxWidth, 160 - (footerHeight + 2), Graphics.TOP | Graphics.RIGHT);

			if(pageCount > 1) {
				int sbY = boxY + 8 + 6 + 1;
				// The thumb is the scroll track divided evenly by the page count.
				int sbH = (boxHeight - 1 - 6 - 6 - 1) / pageCount;

				g.setColor(0xC5FE00);
				g.fillRect(boxX + (boxWidth - scrollBarW + 2), sbY + scrollPos * sbH + 2, scrollBarW - 3, sbH - 3);
				g.setColor(0xCCEEFFFF);
				g.drawRect(boxX + boxWidth - scrollBarW, boxY + 8, scrollBarW, boxHeight);
				g.drawRect(boxX + boxWidth - scrollBarW, sbY, scrollBarW, sbH * pageCount);

				g.setColor(0xFFFFFF);
				if(scrollAnimY > 0) {
					scrollAnimY -= 90;
				}
				if(scrollAnimX > 0) {
					scrollAnimX -= 90;
				}
				if(scrollPos > 0 || scrollAnimY > 0) {
					g.drawImage((scrollAnimY > 0 ? arrowUpOn : arrowUpOff), (boxX + boxWidth - 5), (boxY + 8 + 1), Graphics.TOP | Graphics.HCENTER);
				}
				if(scrollPos < pageCount - 1 || scrollAnimX > 0) {
					g.drawImage((scrollAnimX > 0 ? arrowDownOn : arrowDownOff), (boxX + boxWidth - 5), (boxHeight + boxY + 8 - 6), Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
	}

	private void drawMessagePanel(Graphics g, String title, int mode, String left, String right) {
		int titleHeight = game.titleFont.getHeight() + 4;
		int footerHeight = game.smallFont.getHeight() + 4;
		int boxX = 4;
		int boxY = 64 - titleHeight / 2;
		int boxWidth = 120;
		int boxHeight = titleHeight;

		if(panelSlide < 0) {
			panelSlide += 1 + (-panelSlide / 3);
			// The message panel grows less in height; for example, a 20-pixel title gives a
			// divisor of 5.
			boxY -= panelSlide / (100 / titleHeight);
			boxHeight += panelSlide / (100 / titleHeight) * 2;
			boxX -= panelSlide;
			boxWidth += panelSlide * 2;
			panelShown = false;
		} else if(panelSlide >= 0) {
			panelSlide = 0;
		}

		if(panelSlide >= 0 && !panelShown) {
			panelShown = true;
			scrollPos = 0;
			scrollAnimX = 0;
			scrollAnimY = 0;
		}

		if(title != "") {
			game.fillPanel(g, boxX, boxY + 8, boxWidth, boxHeight, 0x9F002244);
		}

		game.fillPanel(g, 64 - boxWidth / 2, 160 - (footerHeight + 4), boxWidth, footerHeight, 0x9F002244);
		g.setColor(0xCCEEFFFF);
		if(title != "") {
			g.drawRect(boxX, boxY + 8, boxWidth, boxHeight);
		}
		g.drawRect(64 - boxWidth / 2, 160 - (footerHeight + 4), boxWidth, footerHeight);
		g.setColor(0xFFFFFF);

		if(panelSlide >= 0 && panelShown) {
			if(title != "") {
				g.setFont(game.titleFont);
				g.setColor(0x55111111);
				g.drawString(title, 65, 65, Graphics.TOP | Graphics.HCENTER);
				g.setColor(0xC5FE00);
				g.drawString(title, 64, 64, Graphics.TOP | Graphics.HCENTER);
			}

			g.setColor(0xFFFFFF);
			g.setFont(game.smallFont);
			g.drawString(left, 64, 160 - (footerHeight + 2), Graphics.TOP | Graphics.HCENTER);
			g.drawString(right, boxWidth, 160 - (footerHeight + 2), Graphics.TOP | Graphics.RIGHT);
		}
	}

	protected void paint(Graphics g) {
		boolean crashShown = false;

		// The clock advances once per paint, before any state reads nowMs.
		updateTimer();

		if(uiState == 7) {
			drawMenuBackground(g);
			g.setColor(0xFFFFFF);
			if(game.state > 70) {
				String rating = "";
				String title;
				if(game.state == 71) {
					title = game.titleStage1;
				} else if(game.state == 72) {
					title = game.titleStage2;
				} else if(game.state == 73) {
					title = game.titleStage3;
				} else if(game.state == 74) {
					title = game.titleStage4;
				} else if(game.state == 75) {
					title = game.titleStage5;
				} else {
					title = "";
				}

				if(livesLeft < 1 && !autoPlay) {
					String header = game.textFail;
					String ending;
					if(levelIndex >= 3) {
						ending = game.textFailed;
					} else {
						ending = game.textBadLuck;
					}

					// 0x16 starts each new centred line in wrapText.
					String text = title + '\u0016' + game.formatString(game.textLevel, "" + (levelIndex + 1)) + '\u0016'
							+ game.textOutOfLives + '\u0016' + " " + '\u0016' + ending;

					// Running out of lives removes the autosave.
					deleteAutosave();
					drawPanel(g, header, text, 0, game.textOk, game.textCancel);
				} else if(livesLeft > 0 && levelIndex >= 5 && stageOver && !autoPlay) {
					String header = game.textCompetition;

					if(livesLeft == 5) {
						rating = game.textPass;
					} else if(livesLeft == 4) {
						rating = game.textGood;
					} else if(livesLeft == 3) {
						rating = game.textOkay;
					} else if(livesLeft <= 2) {
						rating = game.textTry;
					}
					String text = title + '\u0016' + game.textAllPassed + '\u0016' + '\u0016' + rating;

					drawPanel(g, header, text, 0, game.textContinue, game.textCancel);
				}
			}
			return;
		}

		if(uiState == 4) {
			drawMenuBackground(g);
			String title = "";

			if(game.state == 6) {
				title = game.textPractice;
			} else if(game.state >= 70) {
				title = game.textCompetition;
			} else if(game.state == 5) {
				title = game.textTutorial;
			}
			if(isRtl) {
				String text = historyText();
				drawPanel(g, title, text, 4, game.textContinue, game.textCancel);
			} else {
				drawPanel(g, title, "", 4, game.textContinue, game.textCancel);
			}
			return;
		}

		try {
			if(uiState == 8) {
				drawMenuBackground(g);
			} else {
				updatePhysics();

				// Blends the turning values of this point and the next with the segment fraction,
				// then scales the result into a tilt for the rider.
				byte prevTurn = trackData.turns[segmentIndex];
				byte nextTurn = trackData.turns[segmentIndex + 1];

				int turningAngle = prevTurn * subFracInv + nextTurn * subFrac;

				float pitch = -turningAngle / 256.0f / 3.333f;
				playerGroup.transform.setIdentity();

				playerGroup.transform.postTranslate(riderX, riderY, riderZ);
				playerGroup.transform.postRotate(pitch * 3, 1, 0, 0);
				playerGroup.applyTransform();

				if(uiState == 2) {
					// In the last 256 steps of flight (from 9300 to 9900 ms), jumpLeft counts down
					// from 256 to 0 while the landing pose takes over.
					float jumpLeft = 256 - (segmentProgress - 3968);

					float jumpPitch = -pitch * 2 - 30;
					int interpFrame = (int)jumpLeft;
					if(interpFrame > 256) {
						interpFrame = 256;
					}

					// Converts the hold weight from 0 to 512 into a blend from 0 to 256; the
					// remaining weight goes to frame 13.
					float hold = jumpHoldTicks / 512.0f * 256.0f;
					if(hold < 0.0f) {
						hold = 0;
					}
					if(jumpHoldTicks > 0) {
						playerGroup.blendFrame(jumpFrame, hold);
						if(interpFrame - hold > 0) {
							playerGroup.blendFrame(13, interpFrame - hold);
						}
					} else {
						playerGroup.blendFrame(13, interpFrame);
					}

					if(segmentProgress >= 3968) {
						if(jumpLeft < 0.0f) {
							jumpLeft = 0;
						}
						jumpPitch = jumpPitch * jumpLeft / 256.0f;

						if(flipped) {
							playerGroup.blendFrame(2, 256 - jumpLeft);
						} else {
							playerGroup.blendFrame(1, 256 - jumpLeft);
						}
					}

					playerGroup.transform.postTranslate(0, 50, 0);
					playerGroup.transform.postRotate(jumpPitch, 1, 0, 0);
					// Spin and roll grow linearly with time in the air and reach the take-off
					// totals 3600 ms after take-off.
					playerGroup.transform.postRotate(timeOffset * (rawY * 180 / 16 / 32) / segmentLength / 6, 0, 1, 0);
					playerGroup.transform.postRotate(timeOffset * (rawX * 180 / 16 / 32) / segmentLength / 6, 1, 0, 0);
					playerGroup.transform.postTranslate(0, -50, 0);

				} else if(segmentProgress >= 384 && segmentProgress < 896) {
					float jumpLeft = 256 - ((segmentProgress - 384) >> 1);
					if(jumpLeft < 0.0f) {
						jumpLeft = 0;
					}
					playerGroup.blendFrame(12, 256 - jumpLeft);
					playerGroup.blendFrame(16, jumpLeft);
				} else if(segmentProgress >= 896 && segmentProgress < 2432) {
					// The lean on the in-run blends frames 14 and 15 by rawY, centred at 128.
					int rightFrac = (rawY >> 2) + 128;
					if(rightFrac > 256) rightFrac = 256;
					if(rightFrac < 0) rightFrac = 0;
					float jumpLeft = 256 - ((segmentProgress - 896) >> 2);
					if(jumpLeft < 0.0f) {
						jumpLeft = 0;
					}
					playerGroup.blendFrame(14, ((256 - (int)jumpLeft) * rightFrac) >> 8);
					playerGroup.blendFrame(15, ((256 - (int)jumpLeft) * (256 - rightFrac)) >> 8);
					playerGroup.blendFrame(12, jumpLeft);
				} else if(segmentProgress >= 2432 && segmentProgress < 2688) {
					int rightFrac = (rawY >> 2) + 128;
					if(rightFrac > 256) rightFrac = 256;
					if(rightFrac < 0) rightFrac = 0;
					float jumpLeft = (segmentProgress - 2432) * 4 - 768;
					if(jumpLeft < 0.0f) {
						jumpLeft = 0;
					}
					playerGroup.blendFrame(14, ((256 - (int)jumpLeft) * rightFrac) >> 8);
					playerGroup.blendFrame(15, ((256 - (int)jumpLeft) * (256 - rightFrac)) >> 8);
					playerGroup.blendFrame(13, jumpLeft);
				} else if(segmentProgress >= 384 && uiState != 0) {
					if(uiState == 3) {
						if(jumpHoldTicks > 0) {
							// Any grab weight still present after landing counts as a fall.
							fellDown = true;
						}
						if(segmentProgress >= 4224 && segmentProgress < 4480) {
							float jumpLeft = segmentProgress - 4224;
							if(flipped) {
								playerGroup.blendFrame(2, 256 - jumpLeft);
								playerGroup.blendFrame(4, jumpLeft);
							} else {
								playerGroup.blendFrame(1, 256 - jumpLeft);
								playerGroup.blendFrame(3, jumpLeft);
							}
						} else if(segmentProgress >= 4480 && segmentProgress < 4992) {
							float jumpLeft = (segmentProgress - 4480) / 2;
							if(flipped) {
								playerGroup.blendFrame(4, 256 - jumpLeft);
							} else {
								playerGroup.blendFrame(3, 256 - jumpLeft);
							}
							playerGroup.blendFrame(12, jumpLeft);
						} else {
							float jumpLeft = (segmentProgress - 4992) / 2;
							if(jumpLeft > 256) jumpLeft = 256;
							playerGroup.blendFrame(12, 256 - jumpLeft);
							playerGroup.blendFrame(16, jumpLeft);
						}

						int crashPitch = 0;
						int landTime = elapsedMs - 9600;
						// From 9600 ms, the body turns from its flight angles to the landing
						// angles over 256 ms.
						int rightFrac = 256 - landTime;
						if(rightFrac < 0) {
							rightFrac = 0;
						}

						// settle the body from the flight angles to the landing angles
						float rollAngle = (rollDeg * rightFrac + targetRoll * (256 - rightFrac)) / 256.0f;
						float pitchAngle = (pitchDeg * rightFrac + targetPitch * (256 - rightFrac)) / 256.0f;

						if(fellDown || crashed) {
							crashPitch = landTime;
							crashShown = true;
							if(crashPitch > 1000) {
								// After a second of crash time, the wobble between frames 10 and
								// 11 slows down, and from 5 s in frame 9 takes over.
								int swingTime = (5000 - (crashPitch - 1000)) >> 1;
								if(swingTime < 0) swingTime = 0;
								int rollAdd = ((swingTime * swingTime >> 5) + 128) % 512 - 256;
								if(rollAdd < 0) {
									rollAdd = -rollAdd;
								}
								int rightFrac2 = 0;
								if(crashPitch > 5000) {
									rightFrac2 = (crashPitch - 5000) >> 1;
									if(rightFrac2 > 256) rightFrac2 = 256;
								}
								playerGroup.applyTransform();
								if(rightFrac2 < 256) {
									playerGroup.blendFrame(10, (rollAdd * (256 - rightFrac2)) >> 8);
									playerGroup.blendFrame(11, ((256 - rollAdd) * (256 - rightFrac2)) >> 8);
								}
								if(rightFrac2 > 0) {
									playerGroup.blendFrame(9, rightFrac2);
								}
								crashPitch = 0;
								pitchAngle = 0;
							}
						}

						playerGroup.transform.postTranslate(0, 50, 0);
						playerGroup.transform.postRotate(crashPitch / 5, 0, 0, 1);
						playerGroup.transform.postRotate(pitchAngle - crashPitch / 3, 0, 1, 0);
						playerGroup.transform.postRotate(rollAngle + crashPitch / 2, 1, 0, 0);
						playerGroup.transform.postTranslate(0, -50, 0);
					}
				} else {
					playerGroup.blendFrame(16, 256);
				}
				if(uiState == 3 || uiState == 1) {
					updateSnow();
				}

				updateCamera(cameraMode);

				if(game.visualFlags[3] == 1) {
					flareGroups[0].transform.setIdentity();
					flareGroups[0].transform.postTranslate(2600, -100, 11100);
					flareGroups[1].transform.setIdentity();
					flareGroups[1].transform.postTranslate(-2600, -100, 11100);

					int timePh = -500 + (nowMs / 12) % 2000;

					if(cameraMode == 1 && !crashShown) {
						for(int i = 0; i < flareRanges.length; i++) {
							// Flares grow quadratically after the round ends, up to 10, with the
							// second one lagging by half a second.
							flareScale[i] = ((nowMs - roundStartTime) / 500.0f) - i;
							flareScale[i] = flareScale[i] * flareScale[i];
							if(flareScale[i] > 10) {
								flareScale[i] = 10;
							}
							for(int j = 0; j < (flareRanges[i].length / 2); j++) {
								// Near each hidden window, the flare shrinks just before it, is
								// hidden inside it, and grows back just after it.
								if(timeOffset >= flareRanges[i][j * 2] - 150 && timeOffset < flareRanges[i][j * 2]) {
									flareScale[i] = 10 - (timeOffset - (flareRanges[i][j * 2] - 100)) / 15;
								}
								if(timeOffset >= flareRanges[i][j * 2] && timeOffset < flareRanges[i][j * 2 + 1] + 150) {
									flareScale[i] = 20 - (timeOffset - flareRanges[i][j * 2 + 1]) / 15;
								}
								if(timeOffset >= flareRanges[i][j * 2] && timeOffset < flareRanges[i][j * 2 + 1]) {
									flareScale[i] = 0;
								}
							}
						}
					} else if(cameraMode == 3) {
						flareScale[0] = flareScale[1] = 10;
						// On the idle view, the flares blink out at fixed points of the swing
						// cycle.
						if((timePh + 500 > 180 && timePh + 500 < 320)
								|| (timePh + 500 > 1680 && timePh + 500 < 1820)) {
							if(timePh + 500 > 180 && timePh + 500 < 200) {
								flareScale[0] = 10 - ((timePh + 500) - 180) / 2;
							} else if(timePh + 500 > 300 && timePh + 500 < 320) {
								flareScale[0] = 20 - ((timePh + 500) - 300) / 2;
							} else if(timePh + 500 > 1680 && timePh + 500 < 1700) {
								flareScale[0] = 10 - ((timePh + 500) - 1680) / 2;
							} else if(timePh + 500 > 1800) {
								flareScale[0] = 20 - ((timePh + 500) - 1800) / 2;
							} else {
								flareScale[0] = 0;
							}
						}
						if((timePh + 500 > 680 && timePh + 500 < 820)
								|| (timePh + 500 > 1180 && timePh + 500 < 1320)) {
							if(timePh + 500 > 680 && timePh + 500 < 700) {
								flareScale[1] = 10 - ((timePh + 500) - 680) / 2;
							} else if(timePh + 500 > 800 && timePh + 500 < 820) {
								flareScale[1] = 20 - ((timePh + 500) - 800) / 2;
							} else if(timePh + 500 > 1180 && timePh + 500 < 1200) {
								flareScale[1] = 10 - ((timePh + 500) - 1180) / 2;
							} else if(timePh + 500 > 1300) {
								flareScale[1] = 20 - ((timePh + 500) - 1300) / 2;
							} else {
								flareScale[1] = 0;
							}
						}
					} else {
						flareScale[0] = 10;
						flareScale[1] = 10;
					}

					for(int i = 0; i < 2; i++) {
						if(flareScale[i] > 0) {
							// The flares spin at different rates on each axis, and the second
							// flare starts offset so the two do not look the same.
							flareGroups[i].transform.postRotate(nowMs * 0.043f, 1, 0, 0);
							flareGroups[i].transform.postRotate(nowMs * 0.053f, 0, 1, 0);
							flareGroups[i].transform.postRotate(nowMs * 0.031f, 0, 0, 1);
							flareGroups[i].transform.postRotate(i << 7, 3, 5, 7);
							flareGroups[i].transform.postScale(flareScale[i], flareScale[i], flareScale[i]);
							flareGroups[i].node.setTransform(flareGroups[i].transform);
							flareGroups[i].node.setRenderingEnable(true);
						} else {
							flareGroups[i].node.setRenderingEnable(false);
						}
					}
				}

				playerGroup.transform.postRotate(90, 0, 1, 0);
				playerGroup.transform.postScale(0.6f, 0.6f, 0.6f);

				if(game.visualFlags[8] == 1) {
					playerGroup.setHighlight();
				}

				playerGroup.node.setTransform(playerGroup.transform);
				camera.setTransform(cameraTransform);

				// 3D output is bound to the screen only for the render call, so the 2D overlays
				// can follow.
				graphics3D.bindTarget(g);
				graphics3D.setViewport(0, 0, 128, 160);
				graphics3D.render(world);
				graphics3D.releaseTarget();

				// red flash that fades out after a crash
				if(crashShown && timeOffset < 4500) {
					int color = 0xFFFF0000;
					int blue = color & 0xff;
					int green = color >> 8 & 0xff;
					int red = color >> 16 & 0xff;
					// The flash alpha drops with time; for example, timeOffset 4000 gives about
					// 131.
					int argb = blue | green << 8 | red << 16 | 256 - (timeOffset - 3500) / 4 % 256 << 24;
					game.fillPanel(g, 0, 0, 128, 160, argb);
				}

				g.setColor(0x000000);
				if(uiState == 2 || uiState == 3) {
					drawMoveIcons(g, 1, 1);
				}

				if(game.state == 5 && uiState == 3) {
					String title = game.textTutorial;
					if(crashShown) {
						drawPanel(g, title, game.roundTexts[6], 0, game.textOk, game.textCancel);
						canRetry = false;
					} else {
						drawPanel(g, title, game.roundTexts[5], 0, game.textContinue, game.textCancel);
						canRetry = true;
					}
				} else {
					if(crashShown && !autoPlay) {
						drawMessagePanel(g, game.textBadLuck, 0, game.textContinue, game.textCancel);
					} else if(uiState == 3 && !autoPlay) {
						if(competitionMode && !roundPassed) {
							drawMessagePanel(g, game.textFailed, 0, game.textContinue, game.textCancel);
						} else if(lastScore >= 8000) {
							if(lastScore >= 12000) {
								drawMessagePanel(g, game.textGood, 0, game.textContinue, game.textCancel);
							} else {
								drawMessagePanel(g, game.textOkay, 0, game.textContinue, game.textCancel);
							}
						} else if(lastScore > 0 && lastScore < 8000 && rollPct > 80 && rollPct <= 100 && pitchPct > 80 && pitchPct <= 100) {
							drawMessagePanel(g, game.textPerfect, 0, game.textContinue, game.textCancel);
						} else if(competitionMode && roundPassed) {
							drawMessagePanel(g, game.textPass, 0, game.textContinue, game.textCancel);
						} else {
							drawMessagePanel(g, game.textTry, 0, game.textContinue, game.textCancel);
						}
					}
					if(autoPlay) {
						String right;
						if(game.state == 2) {
							right = "";
						} else {
							right = game.textAuto;
						}
						drawMessagePanel(g, "", 0, right, game.textCancel);
					}
				}

				g.setColor(0xAF193F);

				// tilt meter shown on the in-run
				if(uiState == 1) {
					// The meter bars move 6 pixels per 512 raw units around a centre of 36.
					int yy = -(rawX * 6 / 32 / 16) + 36;
					int xx = -(rawY * 6 / 32 / 16) + 36;

					int meterX = 128 - meterImage.getWidth();

					int yOfs = 80 - meterImage.getHeight() + 35;
					g.drawImage(meterImage, meterX, yOfs, Graphics.LEFT | Graphics.TOP);
					int cliphd = 35 - xx;
					int clipOfs = 0;
					if(cliphd < 0) {
						clipOfs = cliphd;
						cliphd = -cliphd;
					}
					g.setClip(128 - meterImage2.getWidth() + xx + clipOfs, yOfs, cliphd, 24);
					g.drawImage(meterImage2, meterX, yOfs, Graphics.LEFT | Graphics.TOP);
					cliphd = 35 - yy;
					clipOfs = 0;
					if(cliphd < 0) {
						clipOfs = cliphd;
						cliphd = -cliphd;
					}
					g.setClip(104, meterImage2.getHeight() - 71 + yy + clipOfs + yOfs, 24, cliphd);
					g.drawImage(meterImage2, meterX, yOfs, Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0, 128, 160);
				}

				if(uiState == 1 || uiState == 2) {
					int time = 0;
					if(uiState == 1) {
						// Milliseconds left before take-off; for example, 6300 at the start, shown
						// only from 500 down.
						time = (2688 - segmentProgress) * segmentLength / 256;
					}

					int shownTime;
					// A start pressed early keeps showing the frozen value instead of the live
					// countdown.
					if(hintMs > time && hintMs < 500) {
						shownTime = hintMs - 1;
					} else {
						shownTime = time - 1;
					}
					if(shownTime >= 0 && shownTime <= 500) {
						char[] angleChars = Integer.toString(shownTime).toCharArray();
						int xx = 128 - meterImage.getWidth() + 74;
						int yy = 94 - meterImage.getHeight() + 35;
						for(int i = 0; i < angleChars.length; i++) {
							g.setClip(xx, yy, 8, 10);
							// Characters minus '0' give the digit; each digit is an 8-pixel cell
							// of the number strip.
							g.drawImage(numbersImage, xx - (angleChars[i] - 48) * 8, yy, Graphics.LEFT | Graphics.TOP);
							xx += 8;
						}
						g.setClip(0, 0, 128, 160);
					}
				}
			}

			if(uiState == 10) {
				String title = "";

				if(game.state == 5) {
					title = game.textTutorial;
				} else if(game.state > 70) {
					title = game.textCompetition;
				}

				drawPanel(g, title, game.textAutoRun, 10, game.textWatch, game.textCancel);

			} else if(uiState != 5 && uiState != 6 && uiState != 8 && uiState != 9) {
				tutorialStep = 0;
			} else {
				String title;
				String translation;
				String left = game.textContinue;
				String right = game.textCancel;

				if(uiState == 5) {
					String stageTitle;
					if(game.state == 71) {
						stageTitle = game.titleStage1;
					} else if(game.state == 72) {
						stageTitle = game.titleStage2;
					} else if(game.state == 73) {
						stageTitle = game.titleStage3;
					} else if(game.state == 74) {
						stageTitle = game.titleStage4;
					} else if(game.state == 75) {
						stageTitle = game.titleStage5;
					} else {
						stageTitle = "";
					}

					if(!retrying) {
						left = game.textNext;
					} else {
						left = game.textContinue;
					}

					title = game.textCompetition;
					translation = stageTitle + '\u0016' + game.formatString(game.textLevel, "" + (levelIndex + 1)) + '\u0016'
							+ game.formatString(game.textLives, "" + livesLeft);
				} else if(game.state == 5) {
					title = game.textTutorial;
					if(uiState == 9) {
						// A take-off within 500 ms of the start press allows a retry; a slower one
						// does not.
						if(landingMs < 500) {
							translation = game.roundTexts[3];
							uiState = 9;
							canRetry = true;
						} else {
							canRetry = false;
							translation = game.roundTexts[4];
							uiState = 9;
							left = game.textOk;
						}
					} else {
						translation = game.roundTexts[tutorialStep];
					}
				} else if(game.state == 6) {
					title = game.textPractice;
					translation = game.textPracticeHelp;
				} else if(game.state >= 70) {
					title = game.textCompetition;
					translation = game.textCompetitionHelp;
				} else if(game.state == 10) {
					title = game.textBest;
					translation = formatScores(1);
				} else {
					title = "";
					translation = "";
				}

				if(uiState == 5) {
					if(isRtl) {
						drawPanel(g, title, translation + '\u0016' + historyText(), 5, left, right);
					} else {
						drawPanel(g, title, translation, 5, left, right);
					}
				} else {
					if(game.state != 6
							&& game.state != 10
							&& uiState != 9
							&& uiState != 3
							&& tutorialStep < 2) {
						left = game.textNext;
					}
					drawPanel(g, title, translation, 0, left, right);
				}
			}

			if(firstFrame) {
				try {
					g.drawImage(game.splashImage, 0, 0, 0);
					// Shows the splash once and blocks the paint for 100 ms.
					Thread.sleep(100);
					firstFrame = false;
				} catch(Exception e2) {
					firstFrame = false;
				}
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	// smooths the frame clock over the last ten frames
	private static void updateTimer() {
		frameCount++;
		timeMs = (int)System.currentTimeMillis() - timeBaseMs;

		prevNowMs = nowMs;
		int gameTimeMs = timeMs - prevNowMs;

		// Any gap over a second, such as the first frame after resetClock or a long stall, moves
		// the time base so timeMs continues near nowMs.
		if(gameTimeMs < -1000 || gameTimeMs > 1000) {
			timeBaseMs += gameTimeMs;
			timeMs = (int)System.currentTimeMillis() - timeBaseMs;
		}

		for(int i = 0; i < 9; i++) {
			timeRing[i] = timeRing[i + 1];
		}

		timeRing[9] = timeMs;

		if(timeSamples < 10) {
			timeSamples++;
		}

		// Average frame length over up to ten samples; for example, steady 20 ms frames give 20.
		frameDeltaMs = (timeMs - timeRing[10 - timeSamples]) / timeSamples;

		nowMs += frameDeltaMs;

		// Adds the average frame, then closes a tenth of any remaining gap to the real time.
		nowMs += (timeMs - nowMs) / 10;

		frameStepMs = nowMs - prevNowMs;

		if(frameDeltaMs > 0) {
			fps = 1000 / frameDeltaMs;
		}
	}

	private static void resetClock() {
		clearKey();
		frameCount = 0;
		timeMs = 0;
		prevNowMs = 0;
		frameStepMs = 0;
		timeSamples = 0;
		// Half the current time leaves timeMs far from zero, so the first updateTimer call
		// re-bases the clock.
		timeBaseMs = (int)System.currentTimeMillis() >> 1;
		nowMs = 0;
		for(int i = 0; i < 10; i++) {
			timeRing[i] = 0;
		}
	}

	public static void stopGame() {
		game.resetSession();

		retrying = false;

		game.menuOpen = false;

		gamePaused = false;
		if(autoPlay) {
			autoPlay = false;
			presetRun = false;
		}

		// Ends startGame's loop once the session is closed.
		inRound = false;

		game.closeSession();
	}

	// fills the move history with the current level's task
	public static void queueMoves() {
		clearMoves();

		boolean addEnd = false;
		// Builds the same move codes finishRound would produce for a jump that matches the level's
		// task, so the task can be shown as text.
		int pitchTurns = levelTable[levelIndex * 4 + 20 * stage + 0];
		int rollTurns = levelTable[levelIndex * 4 + 20 * stage + 1];
		int jumpKind1 = levelTable[levelIndex * 4 + 20 * stage + 2];
		int jumpKind2 = levelTable[levelIndex * 4 + 20 * stage + 3];

		if(pitchTurns != 0) {
			if(pitchTurns < 0) {
				addMove(10);
			} else if(pitchTurns > 0) {
				addMove(11);
			}
			if(pitchTurns < 0) pitchTurns = -pitchTurns;
			addMove(99 + pitchTurns);
			addEnd = true;
		}

		if(rollTurns != 0) {
			int temp = rollTurns;
			if(temp < 0) {
				temp = -temp;
			}
			if(temp > 1 && temp < 6) {
				if(temp == 2) addMove(12);
				if(temp == 3) addMove(13);
			}
			if(rollTurns < 0) {
				addMove(7);
			} else {
				addMove(6);
			}
			addMove(9);
			addEnd = true;
		}

		// The first grab is joined to any rotation by code 1, and the second grab by the separator
		// 0.
		if(jumpKind1 != 0 && addEnd) {
			addMove(1);
		}
		switch(jumpKind1) {
		case 2:
			addMove(2);
			break;
		case 3:
			addMove(3);
			break;
		case 4:
			addMove(4);
			break;
		case 5:
			addMove(5);
			break;
		}

		if(jumpKind2 != 0 && addEnd) {
			addMove(0);
		}

		switch(jumpKind2) {
		case 2:
			addMove(2);
			break;
		case 3:
			addMove(3);
			break;
		case 4:
			addMove(4);
			break;
		case 5:
			addMove(5);
			break;
		}

		if(jumpKind1 != 0 || jumpKind2 != 0) {
			addEnd = true;
		}

		if(!addEnd) {
			// A task with nothing in it is shown as code 8.
			addMove(8);
		}
	}

	public void drawMoveIcons(Graphics g, int x, int y) {
		int width = 21;
		int height = 21;
		// Only the first eight icons are shown; later additions overwrite the ring in place.
		int maxIcons = moveIconCount > moveIcons.length ? moveIcons.length : moveIconCount;

		for(int i = 0; i < maxIcons; i++) {
			g.setClip(x, y, width, height);
			g.drawImage(iconsImage, x - moveIcons[i] * width, y, Graphics.LEFT | Graphics.TOP);
			x += width;
			// Rows of five 21-pixel icons.
			if(x > 107) {
				x = 1;
				y += height;
			}
		}
		g.setClip(0, 0, 128, 160);
	}

	public void updateSnow() {
		if(replaying) return;
		Transform snowTransform = new Transform();
		int count = 0;
		int scale = 1;

		for(int i = 0; i < 6; i++) {
			snowTransform.setIdentity();
			// Puffs rise and grow during the in-run, and are drawn at a fixed large size after
			// landing.
			if(snowLife[i] > 0) {
				snowTransform.postTranslate(snowX[i], snowY[i], snowZ[i]);
				if(uiState == 1) {
					scale = 30 + (snowLife[i] >> 4);
					snowTransform.postTranslate(0, scale / 4, 0);
				} else if(uiState == 3) {
					scale = (90 * 2);
					if(scale < 0) {
						scale = 0;
					}
				}

				snowTransform.postScale(scale, scale, scale);
				snowSprites[i].setTransform(snowTransform);
				snowLife[i] -= frameStepMs;
			} else if(snowTimer > 500) {
				if(uiState == 1 && count < 1) {
					snowX[i] = riderX + random.nextInt() % 20;
					snowY[i] = riderY + random.nextInt() % 20 + 3;
					snowZ[i] = riderZ + random.nextInt() % 20 - 3;
					snowLife[i] = 800;
					count++;
				} else if(uiState == 3) {
					// Landing puffs spawn only while the rider is dropping more than 10 units per
					// update; nextInt() % 20 spreads them from -19 to 19.
					if(lastRiderY - riderY > 10) {
						snowX[i] = riderX + random.nextInt() % 20;
						snowY[i] = riderY + random.nextInt() % 20;
						snowZ[i] = riderZ + random.nextInt() % 20 + 30;
						snowLife[i] = 200 + random.nextInt() % 1000;
						count++;
					}
				}
				snowTimer = 0;
			}
			snowTimer += frameStepMs;
			// Cycles each sprite through four 16-pixel frames as its life runs down.
			int frame = (1500 - snowLife[i]) >> 9;
			int frameX = (i + frame) % 4;
			snowSprites[i].setCrop(frameX * 16, 0, 16, 16);
		}
		lastRiderX = riderX;
		lastRiderY = riderY;
		lastRiderZ = riderZ;
	}

	public void drawMenuBackground(Graphics g) {
		// Only the player model stays visible; it is redrawn with the backdrop texture as a
		// spinning, additive shape over the splash.
		playerGroup.node.setRenderingEnable(true);
		bannerGroup.node.setRenderingEnable(false);
		fieldGroup.node.setRenderingEnable(false);
		backdropGroup.node.setRenderingEnable(false);
		standGroup.node.setRenderingEnable(false);
		poleGroup.node.setRenderingEnable(false);
		treeGroup.node.setRenderingEnable(false);
		for(int i = 0; i < 2; i++) {
			flareGroups[i].node.setRenderingEnable(false);
		}
		g.drawImage(game.splashImage, 0, 0, 0);
		elapsedMs = 0;

		updateCamera(4);

		background.setColor(0xFFFFFF);
		// The splash drawn just before stays underneath because the colour clear is off.
		background.setColorClearEnable(false);
		world.setBackground(background);

		playerGroup.applyTransform();
		playerGroup.appearance.setTexture(0, textures[3]);
		playerGroup.appearance.getTexture(0).postRotate(nowMs * 0.003f, 1, 1, 1);
		playerGroup.appearance.getTexture(0).translate(0, nowMs * 0.0003f, 0);

		CompositingMode compositing = new CompositingMode();
		compositing.setBlending(CompositingMode.ALPHA_ADD);
		playerGroup.appearance.setCompositingMode(compositing);

		camera.setTransform(cameraTransform);
		playerGroup.blendFrame(16, 256);

		playerGroup.transform.setIdentity();
		playerGroup.transform.postTranslate(0, -50, 0);
		playerGroup.transform.postRotate(nowMs * 0.043f, 0, 1, 0);
		playerGroup.node.setTransform(playerGroup.transform);

		graphics3D.bindTarget(g);
		graphics3D.setViewport(0, 0, 128, 160);
		graphics3D.render(world);
		graphics3D.releaseTarget();

		// The texture's rotation and offset are cleared after rendering; the player keeps this
		// texture and additive mode until setPlayerTexture and setupScene set them again.
		playerGroup.appearance.getTexture(0).setOrientation(0, 0, 0, 0);
		playerGroup.appearance.getTexture(0).setTranslation(0, 0, 0);
	}

	public void hideNotify() {
		pauseGame();
	}

	public void showNotify() {
	}

	public void pauseGame() {
		paused = true;
		System.out.println("game paused");
		game.resetSession();
		game.menuOpen = false;
		// During play, the current time and state are stored for resuming; in states 2 and 10, the
		// repaint loop ends instead.
		if(game.state != 2 && game.state != 10) {
			gamePaused = true;
			pausedTimeMs = nowMs - roundStartMs;
			pausedState = uiState;
			if(hasAutosave()) {
				game.showPauseMenu(true);
				return;
			}
			game.showPauseMenu(false);
			return;
		}
		gamePaused = false;
		inRound = false;
		if(hasAutosave()) {
			game.showPauseMenu(true);
		} else {
			game.showPauseMenu(false);
		}
	}
}
