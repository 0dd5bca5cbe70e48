// Stand-in for JSR-184 (M3G), which no registry serves: only what Snow calls; setters keep what they are given, nothing is drawn.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {

	int firstIndex;
	int[] stripLengths;

	public TriangleStripArray(int firstIndex, int[] stripLengths) {
		this.firstIndex = firstIndex;
		this.stripLengths = stripLengths;
	}
}
