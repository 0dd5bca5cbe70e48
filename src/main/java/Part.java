import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

// a model in the world; its animation frames are blended into one pose
public class Part {

	public Node node;
	public Transform transform = new Transform();
	public Appearance appearance;

	short[][] frames;
	int[] pose;
	short[] posePositions;
	VertexArray positions;
	VertexBuffer vertices;
	IndexBuffer triangles;

	private Material highlight;

	Part() {
	}

	// shows the other part's model with this appearance
	public Part(Appearance appearance, Part other) {
		frames = other.frames;
		pose = other.pose;
		posePositions = other.posePositions;
		positions = other.positions;
		vertices = other.vertices;
		triangles = other.triangles;
		this.appearance = appearance;
		node = new Mesh(vertices, triangles, appearance);
	}

	// starts a new pose
	public void applyTransform() {
		node.setTransform(transform);
		for(int i = 0; i < pose.length; i++) {
			pose[i] = 0;
		}
	}

	// adds animation frame "frame" to the pose with a weight of 0 to 256
	public void blendFrame(int frame, float weight) {
		for(int i = 0; i < pose.length; i++) {
			pose[i] += (int)(frames[frame][i] * weight);
			posePositions[i] = (short)(pose[i] >> 8);
		}
		positions.set(0, pose.length / 3, posePositions);
	}

	public void setHighlight() {
		if(highlight == null) {
			highlight = new Material();
			highlight.setColor(Material.EMISSIVE, 0x404040);
			appearance.setMaterial(highlight);
		}
	}

	// back to the first frame, untransformed
	public void reset() {
		transform.setIdentity();
		applyTransform();
		blendFrame(0, 256);
	}
}
