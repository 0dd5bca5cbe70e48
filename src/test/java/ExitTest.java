/*
 * Checks that choosing Exit, menu mode 0, makes the MIDlet quit, so the emulator no longer runs
 * Snow and the canvas is off screen.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Phone.start();
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Snow);

		Phone.choose("Exit");

		Phone.waitUntil(new Phone.Condition() {
			public boolean holds() {
				return !(MIDletBridge.getCurrentMIDlet() instanceof Snow);
			}
		}, 3000);
		assertFalse(Phone.current() == Phone.canvas);
	}
}
