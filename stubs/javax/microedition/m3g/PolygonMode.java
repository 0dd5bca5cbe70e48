// Stand-in for JSR-184 (M3G), which no registry serves: only what Snow calls; setters keep what they are given, nothing is drawn.
package javax.microedition.m3g;

public class PolygonMode {

	public static final int CULL_BACK = 160;
	public static final int CULL_NONE = 162;
	public static final int SHADE_FLAT = 164;
	public static final int SHADE_SMOOTH = 165;

	int culling = CULL_BACK;
	int shading = SHADE_SMOOTH;
	boolean perspectiveCorrection;

	/**
	 * Any int is accepted here; M3G rejects unknown modes.
	 */
	public void setCulling(int mode) {
		culling = mode;
	}

	public void setShading(int mode) {
		shading = mode;
	}

	public void setPerspectiveCorrectionEnable(boolean enable) {
		perspectiveCorrection = enable;
	}
}
