/*
 * Checks that High scores, mode 10, shows the default table when nothing is stored, from 13100
 * first down to 4100 tenth, and that select leads back to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighScoresTest {

	@Test
	public void showsTheDefaultTableWhereNoneIsStoredThenLeavesToTheMenu() throws Exception {
		Phone.start();

		Phone.choose("High scores");
		Phone.waitForState(8, 3000);
		Phone.waitForPanel();

		assertEquals(10, Phone.game.state);
		assertTrue(Phone.panelText(), Phone.panelText().startsWith("1. - 13100|2. - 12100|"));
		assertTrue(Phone.panelText(), Phone.panelText().endsWith("10. - 4100|"));

		Phone.press(Phone.SELECT);
		Phone.waitForMenu();
		assertEquals("Stage 1", Phone.menuItems()[0]);
	}
}
