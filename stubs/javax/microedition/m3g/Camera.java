// Stand-in for JSR-184 (M3G), which no registry serves: only what Snow calls; setters keep what they are given, nothing is drawn.
package javax.microedition.m3g;

public class Camera extends Node {

	float fovy, aspectRatio, near, far;

	/**
	 * Unlike M3G, this stub does not check the arguments.
	 */
	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		this.fovy = fovy;
		this.aspectRatio = aspectRatio;
		this.near = near;
		this.far = far;
	}
}
