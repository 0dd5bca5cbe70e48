// Stand-in for JSR-184 (M3G), which no registry serves: only what Snow calls; setters keep what they are given, nothing is drawn.
package javax.microedition.m3g;

public class Texture2D extends Transformable {

	public static final int FILTER_BASE_LEVEL = 208;
	public static final int FILTER_LINEAR = 209;
	public static final int FILTER_NEAREST = 210;
	public static final int FUNC_MODULATE = 227;
	public static final int FUNC_REPLACE = 228;

	Image2D image;
	int blending = FUNC_MODULATE;
	int levelFilter = FILTER_BASE_LEVEL;
	int imageFilter = FILTER_NEAREST;

	public Texture2D(Image2D image) {
		this.image = image;
	}

	public void setBlending(int func) {
		blending = func;
	}

	public void setFiltering(int levelFilter, int imageFilter) {
		this.levelFilter = levelFilter;
		this.imageFilter = imageFilter;
	}
}
