// Stand-in for JSR-184 (M3G), which no registry serves: only what Snow calls; setters keep what they are given, nothing is drawn.
package javax.microedition.m3g;

public class Material {

	public static final int EMISSIVE = 4096;
	public static final int SPECULAR = 8192;

	int emissive, specular;
	float shininess;
	boolean vertexColorTracking;

	public void setColor(int target, int argb) {
		if((target & EMISSIVE) != 0) {
			emissive = argb;
		}
		if((target & SPECULAR) != 0) {
			specular = argb;
		}
	}

	public void setShininess(float shininess) {
		this.shininess = shininess;
	}

	public void setVertexColorTrackingEnable(boolean enable) {
		vertexColorTracking = enable;
	}
}
