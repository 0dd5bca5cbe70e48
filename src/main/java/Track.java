import java.io.DataInputStream;

// a path read from "/name.trk": the point count, the x, y, z of every point, then the slope's pitch at every point
public class Track {

	public short[] coords;
	public byte[] turns;

	public Track(String name) {
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + name + ".trk"));
			int count = in.readShort();
			coords = new short[count * 3];
			for(int i = 0; i < coords.length; i++) {
				coords[i] = in.readShort();
			}
			turns = new byte[count];
			in.readFully(turns);
			in.close();
		} catch(Exception e) {
		}
	}
}
