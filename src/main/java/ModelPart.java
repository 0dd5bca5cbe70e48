import java.io.DataInputStream;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

// a part whose model is read from "/name.mdl": the vertex count, the frame count, the x, y, z
// of every vertex in each frame (three vertices a triangle), then the s, t of every vertex
public class ModelPart extends Part {

	public ModelPart(String name, Appearance appearance) {
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + name + ".mdl"));
			int count = in.readShort();
			frames = new short[in.readShort()][];
			for(int i = 0; i < frames.length; i++) {
				frames[i] = readShorts(in, count * 3);
			}
			VertexArray texCoords = new VertexArray(count, 2, 2);
			texCoords.set(0, count, readShorts(in, count * 2));
			in.close();

			pose = new int[count * 3];
			posePositions = new short[count * 3];
			positions = new VertexArray(count, 3, 2);
			positions.set(0, count, frames[0]);
			vertices = new VertexBuffer();
			vertices.setPositions(positions, 1.0f, null);
			vertices.setTexCoords(0, texCoords, 1.0f / 256, null);

			int[] strips = new int[count / 3];
			for(int i = 0; i < strips.length; i++) {
				strips[i] = 3;
			}
			triangles = new TriangleStripArray(0, strips);
		} catch(Exception e) {
		}
		this.appearance = appearance;
		node = new Mesh(vertices, triangles, appearance);
	}

	private static short[] readShorts(DataInputStream in, int count) throws Exception {
		short[] values = new short[count];
		for(int i = 0; i < count; i++) {
			values[i] = in.readShort();
		}
		return values;
	}
}
