// Stand-in for JSR-184 (M3G), which no registry serves: only what Snow calls; setters keep what they are given, nothing is drawn.
package javax.microedition.m3g;

public class Background {

	int color;
	boolean colorClear = true;

	public void setColor(int argb) {
		color = argb;
	}

	public void setColorClearEnable(boolean enable) {
		colorClear = enable;
	}
}
