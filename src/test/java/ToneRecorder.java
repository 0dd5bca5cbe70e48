import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

// a sound device for the tests: MicroEmulator plays each tone on a line of its, and it notes the sound
// that the game loop is playing at that moment
public class ToneRecorder extends MixerProvider implements InvocationHandler {

	public static final Vector<Integer> sounds = new Vector<Integer>();

	/**
	 * The empty body makes an anonymous subclass, because the Mixer.Info constructor is protected.
	 */
	private static final Mixer.Info info = new Mixer.Info("tone recorder", "Snow tests", "", "1") {
	};

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { info };
	}

	public Mixer getMixer(Mixer.Info mixerInfo) {
		return (Mixer)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Mixer.class }, this);
	}

	public Object invoke(Object proxy, Method method, Object[] args) {
		if(method.getName().equals("getMixerInfo")) {
			return info;
		}
		if(method.getName().equals("getLine")) {
			// Each tone asks for a new line, so this records whichever sound the game loop had
			// pending at that moment.
			sounds.add(SkiJumpCanvas.pendingSound);
			return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { SourceDataLine.class }, this);
		}
		// Every other call on the mixer or a line answers true, zero or null, so playback goes
		// through without making any sound.
		if(method.getReturnType() == boolean.class) {
			return true;
		}
		if(method.getReturnType() == int.class) {
			return 0;
		}
		if(method.getReturnType() == long.class) {
			return 0L;
		}
		if(method.getReturnType() == float.class) {
			return 0f;
		}
		return null;
	}
}
