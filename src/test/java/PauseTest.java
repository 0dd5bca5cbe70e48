/*
 * Checks that a practice run survives both ways into the menu, the right soft key and the MIDlet
 * being paused, and carries on with the same round after Resume.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

	private void resumesTheSameRound(int roundStart, int progress) throws Exception {
		assertEquals("Resume", Phone.menuItems()[0]);
		// 1.5 s in the menu; the progress check below shows the run moved less than 256 meanwhile.
		Thread.sleep(1500);
		Phone.choose("Resume");
		Thread.sleep(200);
		assertTrue(Phone.current() == Phone.canvas);
		assertEquals(roundStart, Phone.canvas.roundStartMs);
		assertEquals(1, SkiJumpCanvas.uiState);
		assertTrue(Phone.canvas.segmentProgress < progress + 256);
	}

	@Test
	public void theRightSoftKeyOrThePausedMidletShowTheMenuAndResumeGoesOnWithTheRound() throws Exception {
		Phone.start();
		Phone.startPractice();
		Phone.waitForState(1, 3000);
		Thread.sleep(1000);
		int roundStart = Phone.canvas.roundStartMs;

		Phone.press(Phone.SOFT_RIGHT);
		Thread.sleep(100);
		resumesTheSameRound(roundStart, Phone.canvas.segmentProgress);

		MIDletBridge.getMIDletAccess().pauseApp();
		Thread.sleep(100);
		assertTrue(Phone.game.menuOpen);
		MIDletBridge.getMIDletAccess().startApp();
		// Continue is absent here, so Stage 1 follows Resume directly.
		assertArrayEquals(new String[] { "Resume", "Stage 1" }, new String[] { Phone.menuItems()[0], Phone.menuItems()[1] });
		resumesTheSameRound(roundStart, Phone.canvas.segmentProgress);
	}
}
