// Stand-in for JSR-184 (M3G), which no registry serves: only what Snow calls; setters keep what they are given, nothing is drawn.
package javax.microedition.m3g;

public abstract class Node extends Transformable {

	boolean renderingEnabled = true;

	public void setRenderingEnable(boolean enable) {
		renderingEnabled = enable;
	}
}
