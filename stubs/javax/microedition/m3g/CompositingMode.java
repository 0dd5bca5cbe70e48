// Stand-in for JSR-184 (M3G), which no registry serves: only what Snow calls; setters keep what they are given, nothing is drawn.
package javax.microedition.m3g;

public class CompositingMode {

	public static final int ALPHA = 64;
	public static final int ALPHA_ADD = 65;
	public static final int REPLACE = 68;

	int blending = REPLACE;
	boolean depthWrite = true;
	boolean depthTest = true;

	public void setBlending(int mode) {
		blending = mode;
	}

	public void setDepthWriteEnable(boolean enable) {
		depthWrite = enable;
	}

	public void setDepthTestEnable(boolean enable) {
		depthTest = enable;
	}
}
