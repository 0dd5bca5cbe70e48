// Stand-in for JSR-184 (M3G), which no registry serves: only what Snow calls; setters keep what they are given, nothing is drawn.
package javax.microedition.m3g;

public class Appearance {

	Fog fog;
	CompositingMode compositingMode;
	PolygonMode polygonMode;
	Material material;
	Texture2D[] textures = new Texture2D[2];

	public void setFog(Fog fog) {
		this.fog = fog;
	}

	public void setCompositingMode(CompositingMode compositingMode) {
		this.compositingMode = compositingMode;
	}

	public void setPolygonMode(PolygonMode polygonMode) {
		this.polygonMode = polygonMode;
	}

	public void setMaterial(Material material) {
		this.material = material;
	}

	/**
	 * This stub fixes two units; in M3G the count depends on the device.
	 */
	public void setTexture(int index, Texture2D texture) {
		textures[index] = texture;
	}

	public Texture2D getTexture(int index) {
		return textures[index];
	}
}
