// Stand-in for JSR-184 (M3G), which no registry serves: only what Snow calls; setters keep what they are given, nothing is drawn.
package javax.microedition.m3g;

// a 4x4 matrix, row by row
public class Transform {

	private float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	public void setIdentity() {
		for(int i = 0; i < 16; i++) {
			m[i] = (i % 5 == 0) ? 1 : 0;
		}
	}

	public void set(float[] matrix) {
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	public void postTranslate(float tx, float ty, float tz) {
		postMultiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
	}

	public void postScale(float sx, float sy, float sz) {
		postMultiply(new float[] { sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1 });
	}

	// angle in degrees around the axis (ax, ay, az)
	public void postRotate(float angle, float ax, float ay, float az) {
		if(angle == 0) {
			return;
		}
		// A zero axis gives NaN here, whereas M3G throws.
		float length = (float)Math.sqrt(ax * ax + ay * ay + az * az);
		float x = ax / length, y = ay / length, z = az / length;
		float c = (float)Math.cos(Math.toRadians(angle));
		float s = (float)Math.sin(Math.toRadians(angle));
		float t = 1 - c;
		postMultiply(new float[] {
			t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
			t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
			t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
			0, 0, 0, 1 });
	}

	private void postMultiply(float[] b) {
		float[] r = new float[16];
		for(int i = 0; i < 4; i++) {
			for(int j = 0; j < 4; j++) {
				for(int k = 0; k < 4; k++) {
					r[i * 4 + j] += m[i * 4 + k] * b[k * 4 + j];
				}
			}
		}
		m = r;
	}
}
