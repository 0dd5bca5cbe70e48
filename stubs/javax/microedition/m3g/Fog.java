// Stand-in for JSR-184 (M3G), which no registry serves: only what Snow calls; setters keep what they are given, nothing is drawn.
package javax.microedition.m3g;

public class Fog {

	int color;
	float near, far;

	public void setColor(int rgb) {
		color = rgb;
	}

	public void setLinear(float near, float far) {
		this.near = near;
		this.far = far;
	}
}
