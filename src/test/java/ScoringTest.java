/*
 * Sets the canvas's landing fields by hand and calls finishRound, first in free mode for scores
 * and history text, then in competition mode for the task check, lives, level and autosave.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// finishRound: the score of a landing and the check of the level's task
public class ScoringTest {

	private static SkiJumpCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		canvas = Phone.canvas;
	}

	// a landing after the given spin and flip half turns and grabs of 700 ms
	private static void land(boolean replay, int pitchTurns, int rollTurns, int rawY, int[] grabs) {
		canvas.pitchTurns = pitchTurns;
		canvas.rollTurns = rollTurns;
		canvas.rawY = rawY;
		canvas.rawX = rollTurns;
		canvas.rollError = 0;
		canvas.pitchError = 0;
		canvas.landingMs = 100;
		canvas.jumpIndex = grabs.length - 1;
		for(int i = 0; i < grabs.length; i++) {
			canvas.jumpKinds[i] = grabs[i];
			canvas.jumpHold[i] = 750;
		}
		// replay is passed straight through; with false the same landing scores 0.
		canvas.finishRound(replay);
	}

	private static void reset(boolean crashed, boolean fellDown, boolean flipped) {
		SkiJumpCanvas.competitionMode = false;
		canvas.crashed = crashed;
		canvas.fellDown = fellDown;
		canvas.flipped = flipped;
	}

	@Test
	public void aLandedTrickScoresItsTurnsGrabsAndLanding() {
		reset(false, false, false);
		land(true, 2, 0, 1, new int[] { 4 });
		// Sums to 1880.
		assertEquals(100 + 100 + 400 + 200 + 1000 + 80, SkiJumpCanvas.lastScore);
		assertEquals("spin right 360 with nose grab", SkiJumpCanvas.historyText());

		land(true, 2, 0, 1, new int[] { 4, 4 });
		// A second nose grab adds 200 and reads as double.
		assertEquals(1880 + 200, SkiJumpCanvas.lastScore);
		assertEquals("spin right 360 with double nose grab", SkiJumpCanvas.historyText());

		land(true, 0, -1, 0, new int[] { 2, 3 });
		// A roll of -1 reads as a back flip: 3580 in all.
		assertEquals(200 + 900 + 2 * 1200 + 80, SkiJumpCanvas.lastScore);
		assertEquals("back flip with indy and mute", SkiJumpCanvas.historyText());

		land(true, 0, 0, 0, new int[0]);
		assertEquals("straight jump", SkiJumpCanvas.historyText());
	}

	@Test
	public void crashesFallsAndFlipsChangeTheScoreAndAReplayOfNothingScoresNothing() {
		reset(true, false, false);
		land(true, 2, 0, 1, new int[] { 4 });
		// A crash keeps an eighth of 1280: 160.
		assertEquals((1200 + 80) >> 3, SkiJumpCanvas.lastScore);

		reset(false, true, false);
		land(true, 2, 0, 1, new int[] { 4 });
		// A fall keeps an eighth of 680: 85.
		assertEquals((600 + 80) >> 3, SkiJumpCanvas.lastScore);

		reset(false, false, true);
		land(true, 2, 0, 1, new int[] { 4 });
		// A flipped landing gives 100 more than the clean 1880: 1980.
		assertEquals(1880 + 100, SkiJumpCanvas.lastScore);

		reset(false, false, false);
		land(false, 2, 0, 1, new int[] { 4 });
		assertEquals(0, SkiJumpCanvas.lastScore);
	}

	private static void attempt(int stage, int level, int lives) {
		reset(false, false, false);
		SkiJumpCanvas.competitionMode = true;
		SkiJumpCanvas.autoPlay = false;
		SkiJumpCanvas.stageOver = false;
		SkiJumpCanvas.stage = stage;
		SkiJumpCanvas.levelIndex = level;
		SkiJumpCanvas.livesLeft = lives;
	}

	@Test
	public void theTaskIsPassedOnlyAsTheLevelTableSetsIt() throws Exception {
		attempt(0, 0, 5);
		land(true, 0, 0, 0, new int[] { 4 });
		assertTrue(SkiJumpCanvas.roundPassed);
		// Stage 0 level 0 asks for a nose grab, kind 4; passing saves level 1 with 5 lives.
		assertArrayEquals(new int[] { 1, 0, 5 }, Phone.autosave());

		attempt(0, 0, 5);
		land(true, 0, 0, 0, new int[] { 5 });
		assertFalse(SkiJumpCanvas.roundPassed);
		// A tail grab fails, keeping level 0 and costing a life.
		assertArrayEquals(new int[] { 0, 0, 4 }, Phone.autosave());

		attempt(0, 0, 5);
		land(true, 0, 0, 0, new int[] { 4, 2 });
		// An added indy fails too.
		assertFalse(SkiJumpCanvas.roundPassed);

		attempt(0, 2, 5);
		land(true, 2, 0, 1, new int[0]);
		// Two spin half turns with rawY 1 pass level 2, and with -1 they fail, so the direction
		// counts.
		assertTrue(SkiJumpCanvas.roundPassed);
		attempt(0, 2, 5);
		land(true, 2, 0, -1, new int[0]);
		assertFalse(SkiJumpCanvas.roundPassed);

		attempt(0, 0, 5);
		canvas.crashed = true;
		land(true, 0, 0, 0, new int[] { 4 });
		// A crash fails even with the right grab.
		assertFalse(SkiJumpCanvas.roundPassed);
	}

	@Test
	public void theLastLifeLostOrTheFifthLevelPassedEndTheStage() {
		attempt(0, 0, 1);
		land(true, 0, 0, 0, new int[0]);
		assertEquals(0, SkiJumpCanvas.livesLeft);
		// Losing the last life ends the stage.
		assertTrue(SkiJumpCanvas.stageOver);

		attempt(0, 4, 3);
		land(true, 2, 0, 1, new int[] { 4 });
		assertEquals(5, SkiJumpCanvas.levelIndex);
		assertTrue(SkiJumpCanvas.stageOver);
		// Passing level index 4 moves it to 5, ends the stage and removes the autosave.
		assertFalse(canvas.hasAutosave());
	}
}
