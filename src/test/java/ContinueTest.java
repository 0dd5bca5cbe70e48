/*
 * Fails Stage 2's first task at once, opens the menu with the right soft key and checks that
 * Continue brings back mode 72, stage index 1, level 0 and 4 lives.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {

	@Test
	public void continueBringsTheLeftCompetitionBackAtItsStageLevelAndLives() throws Exception {
		Phone.start();
		Phone.choose("Stage 2");
		Phone.waitForState(6, 3000);
		Phone.next();
		Phone.next();
		Phone.waitForState(10, 3000);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForLanding(15000);
		Phone.press(Phone.SOFT_RIGHT);

		Phone.choose("Continue");
		Phone.waitForState(6, 3000);

		assertEquals(72, Phone.game.state);
		assertEquals(1, SkiJumpCanvas.stage);
		assertEquals(0, SkiJumpCanvas.levelIndex);
		assertEquals(4, SkiJumpCanvas.livesLeft);
	}
}
