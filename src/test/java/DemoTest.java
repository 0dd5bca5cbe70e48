/*
 * Checks that Demo plays run after run by itself, with only grab kinds 2 to 5 in the air, until
 * the right soft key returns to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DemoTest {

	@Test
	public void theRiderJumpsByItselfRunAfterRunUntilTheRightSoftKey() throws Exception {
		Phone.start();
		Phone.choose("Demo");
		Phone.waitForState(1, 3000);
		assertTrue(SkiJumpCanvas.autoPlay);

		Phone.waitForState(2, 10000);
		Phone.waitForState(3, 6000);
		final int firstRun = Phone.canvas.roundStartMs;
		assertTrue(Phone.canvas.jumpIndex >= 0);
		for(int i = 0; i <= Phone.canvas.jumpIndex; i++) {
			assertTrue(Phone.canvas.jumpKinds[i] >= 2 && Phone.canvas.jumpKinds[i] <= 5);
		}
		// A second run is seen once the state is back to 1 with a new start time.
		Phone.waitUntil(new Phone.Condition() {
			public boolean holds() {
				return SkiJumpCanvas.uiState == 1 && Phone.canvas.roundStartMs != firstRun;
			}
		}, 12000);

		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForMenu();
		// inRound false and Stage 1 first: no Resume row is offered.
		assertFalse(SkiJumpCanvas.inRound);
		assertEquals("Stage 1", Phone.menuItems()[0]);
	}
}
