/*
 * Feeds move codes straight into the canvas's move list and reads back its text, then fills the
 * list from two entries of the level table.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

// the move list: repeats folded into double and triple, and a level's task
public class MovesTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/**
	 * Clears the list first, so each call reads only its own moves.
	 */
	private static String moves(int... moves) {
		SkiJumpCanvas.clearMoves();
		for(int i = 0; i < moves.length; i++) {
			SkiJumpCanvas.addMove(moves[i]);
		}
		return SkiJumpCanvas.historyText();
	}

	@Test
	public void repeatedGrabsFoldIntoDoubleAndTriple() {
		assertEquals("indy and mute", moves(2, 0, 3));
		assertEquals("double indy", moves(2, 0, 2));
		assertEquals("triple indy", moves(2, 0, 2, 0, 2));
		// A grab repeated across an "and" still folds, and the other grab follows it.
		assertEquals("with double mute and indy", moves(1, 3, 0, 3, 0, 2));
	}

	@Test
	public void theLevelTableGivesTheTask() {
		SkiJumpCanvas.stage = 3;
		SkiJumpCanvas.levelIndex = 3;
		SkiJumpCanvas.queueMoves();
		assertEquals("spin left 540 double back flip with nose grab and mute", SkiJumpCanvas.historyText());

		SkiJumpCanvas.stage = 0;
		SkiJumpCanvas.levelIndex = 3;
		SkiJumpCanvas.queueMoves();
		assertEquals("back flip", SkiJumpCanvas.historyText());
	}
}
