// Stand-in for JSR-184 (M3G), which no registry serves: only what Snow calls; setters keep what they are given, nothing is drawn.
package javax.microedition.m3g;

public abstract class Transformable {

	Transform transform;
	Transform orientation = new Transform();
	float[] translation = new float[3];

	public void setTransform(Transform transform) {
		this.transform = transform;
	}

	public void postRotate(float angle, float ax, float ay, float az) {
		orientation.postRotate(angle, ax, ay, az);
	}

	public void setOrientation(float angle, float ax, float ay, float az) {
		orientation.setIdentity();
		orientation.postRotate(angle, ax, ay, az);
	}

	public void translate(float tx, float ty, float tz) {
		translation[0] += tx;
		translation[1] += ty;
		translation[2] += tz;
	}

	public void setTranslation(float tx, float ty, float tz) {
		translation = new float[] { tx, ty, tz };
	}
}
