/*
 * Plays Stage 1 through the emulator: a task watched and then passed, a task failed, and the
 * stage's two endings, the last life lost and the fifth level passed. At the offer, select watches
 * the task done first and the right soft key tries it at once.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class CompetitionTest {

	// from the stage's instructions to the offer to watch the task
	private void toTheOffer() throws Exception {
		// States 6 and 5 are the two panels before the offer, state 10, each closed with select.
		Phone.waitForState(6, 3000);
		Phone.next();
		Phone.waitForState(5, 3000);
		Phone.next();
		Phone.waitForState(10, 3000);
	}

	@Test
	public void aTaskWatchedThenPassedGoesOnAndAFailedOneCostsALife() throws Exception {
		Phone.start();
		Phone.choose("Stage 1");
		toTheOffer();
		assertEquals("nose grab", SkiJumpCanvas.historyText());

		Phone.next();
		Phone.waitForState(1, 3000);
		assertTrue(SkiJumpCanvas.autoPlay);
		// The task is done for the player here, so it passes.
		Phone.waitForLanding(12000);
		assertTrue(SkiJumpCanvas.roundPassed);
		Phone.waitForState(5, 10000);
		// Watching doesn't move the level on.
		assertEquals(0, SkiJumpCanvas.levelIndex);

		Phone.next();
		Phone.runToTakeOff(0, 0);
		Phone.grab(Phone.UP);
		Phone.waitForLanding(6000);
		assertTrue(SkiJumpCanvas.roundPassed);
		// Passing saves level 1 of stage 0 with all 5 lives, in the order level, stage, lives.
		assertArrayEquals(new int[] { 1, 0, 5 }, Phone.autosave());
		Phone.next();
		Phone.waitForState(4, 3000);
		Phone.next();
		Phone.waitForState(5, 3000);
		assertEquals("tail grab", SkiJumpCanvas.historyText());

		Phone.next();
		Phone.waitForState(10, 3000);
		// Skips watching; with no key held in the air the tail grab task fails.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForLanding(15000);
		assertFalse(SkiJumpCanvas.roundPassed);
		// The failure costs a life but keeps level 1.
		assertArrayEquals(new int[] { 1, 0, 4 }, Phone.autosave());
	}

	// an autosave at this level of stage 1, the menu built again by a visit to the high scores, then Continue
	private void continueWith(int level, int lives) throws Exception {
		Phone.start();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(data);
		// Same order Phone.autosave reads back: level, stage, lives.
		out.writeInt(level);
		out.writeInt(0);
		out.writeInt(lives);
		Phone.game.writeRecord("SNOSAV", data.toByteArray());
		Phone.choose("High scores");
		Phone.waitForPanel();
		Phone.press(Phone.SELECT);
		Phone.choose("Continue");
		toTheOffer();
		Phone.press(Phone.SOFT_RIGHT);
	}

	private void toTheFinalPanel() throws Exception {
		Phone.waitForLanding(15000);
		assertTrue(SkiJumpCanvas.stageOver);
		Phone.next();
		Phone.waitForState(4, 3000);
		Phone.next();
		Phone.waitForState(7, 3000);
		Phone.waitForPanel();
	}

	@Test
	public void theLastLifeLostShowsTheFinalPanelAndOkStartsTheStageAgain() throws Exception {
		// Level index 1 with one life; pressing nothing after the right soft key fails the task
		// and uses up the last life.
		continueWith(1, 1);
		toTheFinalPanel();

		// Level index 1 is shown as Level 2.
		assertTrue(Phone.panelText(), Phone.panelText().startsWith("Stage 1|Level 2|Out of lives|"));
		assertFalse(Phone.canvas.hasAutosave());
		Phone.press(Phone.SELECT);
		Phone.waitForState(6, 3000);
		assertEquals(5, SkiJumpCanvas.livesLeft);
		assertEquals(0, SkiJumpCanvas.levelIndex);
	}

	@Test
	public void theFifthLevelPassedOnTheLastLifeShowsTheFinalPanelAndEndsTheCompetition() throws Exception {
		continueWith(4, 1);
		// Holding left for 1180 ms winds up a spin before the pop.
		Phone.runToTakeOff(0, 1180);
		Phone.grab(Phone.UP);
		toTheFinalPanel();

		assertTrue(Phone.panelText(), Phone.panelText().startsWith("Stage 1|All levels passed|"));
		assertFalse(Phone.canvas.hasAutosave());
		Phone.press(Phone.SELECT);
		Phone.waitForMenu();
		// Stage 1 first means neither Resume nor Continue is offered.
		assertEquals("Stage 1", Phone.menuItems()[0]);
	}
}
