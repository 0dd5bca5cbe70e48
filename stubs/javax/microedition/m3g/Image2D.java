// Stand-in for JSR-184 (M3G), which no registry serves: only what Snow calls; setters keep what they are given, nothing is drawn.
package javax.microedition.m3g;

public class Image2D {

	public static final int RGB = 99;
	public static final int RGBA = 100;

	int format;
	Object image;

	public Image2D(int format, Object image) {
		this.format = format;
		this.image = image;
	}
}
