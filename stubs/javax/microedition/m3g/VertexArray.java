// Stand-in for JSR-184 (M3G), which no registry serves: only what Snow calls; setters keep what they are given, nothing is drawn.
package javax.microedition.m3g;

public class VertexArray {

	short[] values;
	int components;

	public VertexArray(int numVertices, int numComponents, int componentSize) {
		values = new short[numVertices * numComponents];
		components = numComponents;
	}

	public void set(int firstVertex, int numVertices, short[] values) {
		System.arraycopy(values, 0, this.values, firstVertex * components, numVertices * components);
	}
}
