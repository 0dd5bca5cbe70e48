/*
 * Calls the score table and autosave code directly on the running canvas and checks ranks, stored
 * bytes and restored values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

// what the record store keeps: the score tables and the autosave
public class RecordsTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void aScoreTakesItsRankAndTheTableIsReadBackFromTheStore() {
		SkiJumpCanvas.resetScores(5);
		// addScore returns the one-based rank, or 0 when the score is too low: 9500 ranks 5th in
		// the default table, 20000 first, 4000 nowhere, 6500 last.
		assertEquals(5, SkiJumpCanvas.addScore("a", 5, 9500));
		assertEquals(1, SkiJumpCanvas.addScore("b", 5, 20000));
		assertEquals(0, SkiJumpCanvas.addScore("c", 5, 4000));
		assertEquals(10, SkiJumpCanvas.addScore("d", 5, 6500));

		SkiJumpCanvas.scoreSlot = 0;
		assertEquals("\u00141. b\u001520000\u0014", SkiJumpCanvas.formatScores(5).substring(0, 12));
		// 20000 pushed 9500 from index 4 down to 5.
		assertEquals(9500, SkiJumpCanvas.scoreValues[5]);
		assertEquals("a", SkiJumpCanvas.scoreNames[5]);
		assertEquals(9100, SkiJumpCanvas.scoreValues[6]);
		assertEquals("d", SkiJumpCanvas.scoreNames[9]);
	}

	@Test
	public void aNegativeLevelResetsTheTableWithoutSavingIt() throws Exception {
		SkiJumpCanvas.resetScores(-6);
		assertEquals(13100, SkiJumpCanvas.scoreValues[0]);
		try {
			// Opening an absent store throws, which shows nothing was written.
			Phone.game.readRecord("S6");
			fail("the table was saved");
		} catch(Exception e) {
		}
		SkiJumpCanvas.resetScores(6);
		// Ten entries of a 2-byte UTF length, the one-byte default name and a 4-byte int: 70
		// bytes.
		assertEquals(10 * (2 + 1 + 4), Phone.game.readRecord("S6").length);
	}

	@Test
	public void theAutosaveComesBackAtItsStageLevelAndLives() {
		SkiJumpCanvas.levelIndex = 3;
		SkiJumpCanvas.stage = 2;
		SkiJumpCanvas.livesLeft = 4;
		Phone.canvas.saveGame();
		SkiJumpCanvas.levelIndex = 0;
		SkiJumpCanvas.stage = 0;
		SkiJumpCanvas.livesLeft = 5;

		assertTrue(Phone.canvas.hasAutosave());
		Phone.canvas.loadGame();
		assertEquals(3, SkiJumpCanvas.levelIndex);
		assertEquals(2, SkiJumpCanvas.stage);
		assertEquals(4, SkiJumpCanvas.livesLeft);
		// Stage 2 maps to mode 71 + 2 = 73.
		assertEquals(73, Phone.game.state);

		Phone.canvas.deleteAutosave();
		assertFalse(Phone.canvas.hasAutosave());
	}
}
