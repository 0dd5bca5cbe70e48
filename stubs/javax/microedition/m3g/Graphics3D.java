// Stand-in for JSR-184 (M3G), which no registry serves: only what Snow calls; setters keep what they are given, nothing is drawn.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

// renders nothing but the World's background colour into the bound viewport
public class Graphics3D {

	private static Graphics3D instance;

	Graphics target;
	int viewportX, viewportY, viewportWidth, viewportHeight;

	public static Graphics3D getInstance() {
		if(instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	public void bindTarget(Object target) {
		this.target = (Graphics)target;
	}

	public void setViewport(int x, int y, int width, int height) {
		viewportX = x;
		viewportY = y;
		viewportWidth = width;
		viewportHeight = height;
	}

	public void render(World world) {
		Background background = world.background;
		if(background != null && background.colorClear) {
			target.setColor(background.color);
			target.fillRect(viewportX, viewportY, viewportWidth, viewportHeight);
		}
	}

	public void releaseTarget() {
		target = null;
	}
}
