/*
 * Plays a practice jump, a double front flip with a nose grab, and checks its score, its text, its
 * entry in the S1 table under today's date and its row in the High scores panel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;

import org.junit.Test;

public class PracticeTest {

	@Test
	public void aDoubleFlipWithAGrabIsScoredAndEntersTheTableUnderTheDate() throws Exception {
		Phone.start();
		Phone.startPractice();

		// Holding up for 2840 ms before the pop winds up two flip turns.
		Phone.runToTakeOff(2840, 0);
		assertEquals(2, Phone.canvas.rollTurns);
		Phone.grab(Phone.UP);
		Phone.waitForLanding(6000);
		assertFalse(Phone.canvas.crashed);
		// Above 4100, the default table's lowest score, so it should rank.
		assertTrue(SkiJumpCanvas.lastScore > 4100);

		Phone.next();
		Phone.waitForState(4, 3000);
		assertEquals("double front flip with nose grab", SkiJumpCanvas.historyText());
		assertEquals(String.valueOf(SkiJumpCanvas.lastScore).length(), SkiJumpCanvas.digitCount);

		Calendar today = Calendar.getInstance();
		// Packs day, one-based month and year; Calendar counts months from 0.
		String date = SkiJumpCanvas.formatDate((today.get(Calendar.DAY_OF_MONTH) << 24)
				| ((today.get(Calendar.MONTH) + 1) << 16) | today.get(Calendar.YEAR));
		DataInputStream table = new DataInputStream(new ByteArrayInputStream(Phone.game.readRecord("S1")));
		boolean found = false;
		// Ten entries, each a UTF date followed by an int score.
		for(int i = 0; i < 10; i++) {
			found |= table.readUTF().equals(date) & table.readInt() == SkiJumpCanvas.lastScore;
		}
		assertTrue(found);

		Phone.start();
		Phone.choose("High scores");
		Phone.waitForPanel();
		assertTrue(Phone.panelText(), Phone.panelText().contains(". " + date + " " + SkiJumpCanvas.lastScore + "|"));
	}
}
