// Stand-in for JSR-184 (M3G), which no registry serves: only what Snow calls; setters keep what they are given, nothing is drawn.
package javax.microedition.m3g;

import java.util.Vector;

public class World extends Node {

	Vector children = new Vector();
	Camera activeCamera;
	Background background;

	public void addChild(Node child) {
		children.addElement(child);
	}

	public void setActiveCamera(Camera camera) {
		activeCamera = camera;
	}

	public void setBackground(Background background) {
		this.background = background;
	}
}
