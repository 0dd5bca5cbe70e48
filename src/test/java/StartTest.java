/*
 * Starts the phone and checks the main menu's labels in order, that the menu is open, and that
 * track, player and image assets are loaded; coordinates hold three values a point, so 30 points
 * match 30 turns.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void opensOnTheMainMenuWithItsAssetsLoaded() throws Exception {
		Phone.start();

		assertArrayEquals(new String[] { "Stage 1", "Stage 2", "Stage 3", "Stage 4", "Stage 5", "Practice", "Tutorial",
				"High scores", "Demo", "Exit" }, Phone.menuItems());
		assertTrue(Phone.game.menuOpen);
		assertEquals(30, Phone.canvas.trackData.coords.length / 3);
		assertEquals(30, Phone.canvas.trackData.turns.length);
		assertEquals(17, Phone.canvas.playerGroup.frames.length);
		assertNotNull(Phone.canvas.meterImage);
		assertNotNull(Phone.game.splashImage);
	}
}
