import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Snow started in MicroEmulator inside the test's JVM; the keys go through the emulator's display
public class Phone {

	/**
	 * These are the negative key codes the emulator's display takes for the arrows, select and the
	 * right soft key.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_RIGHT = -7;

	public static Game game;
	public static SkiJumpCanvas canvas;

	public interface Condition {
		boolean holds() throws Exception;
	}

	// starts Snow once a JVM; later calls go back to the main menu
	public static void start() throws Exception {
		// Snow runs only once per JVM. Later calls leave the canvas with the right soft key, which
		// opens the menu.
		if(game != null) {
			if(current() == canvas) {
				press(SOFT_RIGHT);
			}
			waitForMenu();
			return;
		}
		// The in-memory record store starts empty in each JVM. The system class loader lets the
		// tests read the same static fields the MIDlet changes.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "Snow" });
		waitUntil(new Condition() {
			public boolean holds() {
				return Snow.display != null;
			}
		}, 20000);
		waitForMenu();
		// The field is private and static in Snow, so it is read by reflection.
		Field field = Snow.class.getDeclaredField("game");
		field.setAccessible(true);
		game = (Game)field.get(null);
		canvas = game.canvas;
	}

	public static void waitForMenu() throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				return current() instanceof List;
			}
		}, 20000);
	}

	// Practice from the menu, past its instructions, to the start of the run
	public static void startPractice() throws Exception {
		choose("Practice");
		next();
		waitForState(0, 3000);
		press(SELECT);
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current() {
		return Snow.display.getCurrent();
	}

	public static void press(int key) throws Exception {
		// 60 ms is long enough for the canvas to see the key down.
		hold(key, 60);
	}

	public static void hold(int key, long ms) throws Exception {
		display().keyPressed(key);
		Thread.sleep(ms);
		display().keyReleased(key);
	}

	public static String[] menuItems() {
		List menu = (List)current();
		String[] items = new String[menu.size()];
		for(int i = 0; i < items.length; i++) {
			items[i] = menu.getString(i);
		}
		return items;
	}

	// moves to the menu item with the keys, as a player does, and picks it
	public static void choose(String item) throws Exception {
		waitForMenu();
		final List menu = (List)current();
		int index = Arrays.asList(menuItems()).indexOf(item);
		if(index < 0) {
			throw new AssertionError(item + " is not in the menu " + Arrays.asList(menuItems()));
		}
		// Moving one row at a time and waiting for each move means no press is lost.
		while(menu.getSelectedIndex() != index) {
			final int selected = menu.getSelectedIndex();
			press(selected > index ? UP : DOWN);
			waitUntil(new Condition() {
				public boolean holds() {
					return menu.getSelectedIndex() != selected;
				}
			}, 3000);
		}
		press(SELECT);
	}

	public static void waitForPanel() throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				// A negative panelSlide means the panel is still sliding in.
				return SkiJumpCanvas.panelShown && SkiJumpCanvas.panelSlide >= 0;
			}
		}, 5000);
		Thread.sleep(100);
	}

	// the select key on a panel, once it has slid into place
	public static void next() throws Exception {
		waitForPanel();
		press(SELECT);
		Thread.sleep(100);
	}

	public static void waitUntil(Condition condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while(!condition.holds()) {
			// The condition is checked at least once before the timeout can end the wait.
			if(System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(5);
		}
	}

	public static void waitForState(final int uiState, long ms) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				return SkiJumpCanvas.uiState == uiState;
			}
		}, ms);
	}

	// the landing, once finishRound has scored it
	public static void waitForLanding(long ms) throws Exception {
		// resultShown comes only after finishRound, so state 3 alone is not enough.
		waitForState(3, ms);
		waitUntil(new Condition() {
			public boolean holds() {
				return SkiJumpCanvas.resultShown;
			}
		}, 1000);
	}

	// starts the run from the top and pops just before the lip
	public static void runToTakeOff(long flipMs, long spinMs) throws Exception {
		waitForState(1, 5000);
		if(flipMs > 0) {
			hold(UP, flipMs);
		}
		if(spinMs > 0) {
			hold(LEFT, spinMs);
		}
		waitUntil(new Condition() {
			public boolean holds() {
				// Select waits until progress passes 2600, near the lip.
				return canvas.segmentProgress > 2600;
			}
		}, 10000);
		press(SELECT);
		waitUntil(new Condition() {
			public boolean holds() {
				return SkiJumpCanvas.uiState != 1;
			}
		}, 3000);
	}

	// a grab held long enough to count, let go well before the landing
	public static void grab(int key) throws Exception {
		// The grab starts 300 ms into the air and is held for 700 ms.
		Thread.sleep(300);
		hold(key, 700);
	}

	// the text of the panel on the screen, as it was wrapped into lines
	public static String panelText() {
		String text = "";
		for(int i = 0; i < SkiJumpCanvas.lineCount; i++) {
			// Every line ends in "|", with any subtext after a space, as in "Stage 1|Level 2|".
			text += SkiJumpCanvas.lineTexts[i] + (SkiJumpCanvas.lineSubTexts[i] != null ? " " + SkiJumpCanvas.lineSubTexts[i] : "") + "|";
		}
		return text;
	}

	// the autosave's level, stage and lives
	public static int[] autosave() throws Exception {
		java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(game.readRecord("SNOSAV")));
		// The ints are read in the order they were written: level, stage and lives.
		return new int[] { in.readInt(), in.readInt(), in.readInt() };
	}
}
