/*
 * Checks which sounds and vibrations a practice round and a following round produce. The
 * javax.sound property sends line requests to ToneRecorder's mixer, which notes
 * SkiJumpCanvas.pendingSound on each getLine, while recordVibrations wraps the emulator device in
 * a proxy that notes each vibrate argument. Both lists are shared statics, so the test clears them
 * between rounds.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class SoundTest {

	/**
	 * A Vector, since the proxy adds from whichever thread calls vibrate while the test thread
	 * reads the list.
	 */
	private static final Vector<Integer> vibrations = new Vector<Integer>();

	// the emulator's device, noting each vibration
	private static void recordVibrations() {
		final Device device = DeviceFactory.getDevice();
		DeviceFactory.setDevice((Device)Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if(method.getName().equals("vibrate")) {
							vibrations.add((Integer)args[0]);
						}
						// Every call, vibrate included, still reaches the wrapped device.
						return method.invoke(device, args);
					}
				}));
	}

	@Test
	public void theRoundPlaysItsTonesAndVibratesAtTakeOffAndLanding() throws Exception {
		System.setProperty("javax.sound.sampled.SourceDataLine", "ToneRecorder#tone recorder");
		Phone.start();
		recordVibrations();
		Phone.startPractice();
		Phone.runToTakeOff(0, 0);
		Phone.waitForLanding(8000);
		Thread.sleep(200);
		assertEquals(Arrays.asList(1, 2, 0), ToneRecorder.sounds);
		assertEquals(Arrays.asList(50, 100), vibrations);

		ToneRecorder.sounds.clear();
		vibrations.clear();
		Phone.next();
		Phone.next();
		Phone.next();
		Phone.waitForState(0, 3000);
		Phone.press(Phone.SELECT);
		Phone.runToTakeOff(300, 0);
		Phone.waitForLanding(8000);
		Thread.sleep(200);
		assertEquals(Arrays.asList(1, 2, 3), ToneRecorder.sounds);
		assertEquals(Arrays.asList(50, 750), vibrations);
	}
}
