/*
 * Drives the tutorial from the menu through its three instruction pages, checking each page's step
 * and opening text, then plays the run twice: a timely take-off and landing that the test expects
 * to end in state 71 with five lives, and a pop pressed after the game clock passes 13000 ms that
 * brings the missed-pop message and state 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialTest {

	private void toTheRun() throws Exception {
		Phone.choose("Tutorial");
		for(int page = 0; page < 3; page++) {
			Phone.waitForPanel();
			assertEquals(page, SkiJumpCanvas.tutorialStep);
			// Only the first ten characters of the round text are compared; the panel text is the
			// failure message.
			assertTrue(Phone.panelText(), Phone.panelText().startsWith(Phone.game.roundTexts[page].substring(0, 10)));
			Phone.next();
		}
		Phone.waitForState(0, 3000);
	}

	@Test
	public void aTakeOffInTimeAndALandingLeadOnToTheCompetition() throws Exception {
		Phone.start();
		toTheRun();
		Phone.press(Phone.SELECT);
		Phone.runToTakeOff(0, 0);

		// After state 9 the panel reports the take-off; SELECT leads to state 2, where UP is
		// grabbed.
		Phone.waitForState(9, 3000);
		Phone.waitForPanel();
		assertTrue(Phone.panelText(), Phone.panelText().startsWith("Good take-off!"));
		Phone.press(Phone.SELECT);
		Phone.waitForState(2, 3000);
		Phone.grab(Phone.UP);

		Phone.waitForState(3, 6000);
		Phone.waitForPanel();
		assertTrue(Phone.panelText(), Phone.panelText().startsWith("Landed!"));
		Phone.press(Phone.SELECT);
		Phone.waitForState(6, 3000);
		assertEquals(71, Phone.game.state);
		assertEquals(5, SkiJumpCanvas.livesLeft);
	}

	@Test
	public void aPopLongBeforeTheLipIsMissedAndTheInstructionsComeAgain() throws Exception {
		Phone.start();
		toTheRun();
		// a while at the top: the pop is timed against the take-off, whatever the time the game has run
		Phone.waitUntil(new Phone.Condition() {
			public boolean holds() {
				return SkiJumpCanvas.nowMs > 13000;
			}
		}, 15000);
		Phone.press(Phone.SELECT);
		Phone.waitForState(1, 3000);
		Thread.sleep(300);
		Phone.press(Phone.SELECT);
		Phone.hold(Phone.UP, 500);

		Phone.waitForState(9, 10000);
		Phone.waitForPanel();
		assertTrue(Phone.panelText(), Phone.panelText().startsWith("You missed the pop"));
		assertEquals(0, Phone.canvas.rawX);
		Phone.press(Phone.SELECT);
		Phone.waitForState(6, 3000);
		assertEquals(5, Phone.game.state);
	}
}
