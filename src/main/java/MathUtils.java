/*
 * Helpers for an M3G scene: loading PNG resources as Image2D textures, a bisection square root
 * used for vector lengths, building a camera placement transform from eye, center and up points,
 * and Hermite spline interpolation over xyz keyframes packed in a short array. lookAt relies on
 * length, which relies on sqrt and abs; splineInterpolate picks four neighbouring samples and
 * passes them to hermite.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Transform;

public class MathUtils {
    public static Image2D loadRgbImage(String pFileName)
    {
        Image2D texture;
        try
        {
            // The resource path is "/" + name + ".png", so "sky" loads "/sky.png"; any exception,
            // such as a missing resource, returns null, so callers must check the result.
            texture = new Image2D(Image2D.RGB, Image.createImage("/" + pFileName + ".png"));
        }
        catch(Exception e)
        {
            texture = null;
        }
        
        return texture;
    }
    public static Image2D loadRgbaImage(String pFileName)
    {
        Image2D texture;
        try
        {
            texture = new Image2D(Image2D.RGBA, Image.createImage("/" + pFileName + ".png"));
        }
        catch(Exception e)
        {
            texture = null;
        }
        
        return texture;
    }    
    
    public static float abs(float pValue)
    {
        if(pValue < 0)
        {
            return -pValue;
        }
        
        return pValue;
    }
    public static float sqrt(float x, float epsilon)
    {
        boolean done = false;
        float a = 0;
        float b = 0;
        float value = 0;
        
        // a is the upper bound and b the lower bound: for x > 1 the root lies between 0 and x, and
        // for x ≤ 1 it lies between x and 1 because then sqrt(x) ≥ x.
        if(x > 1)
        {
            a = x;
            b = 0;
        }
        else
        {
            a = 1;
            b = x;
        }
        
        while(!done)
        {
            value = (a + b)/2;  // binary search
            float temp = value * value;
            // The loop stops only once the square is within epsilon of x; for x = 4 the first
            // midpoint is 2, whose square is exactly 4, so it returns at once.
            if(abs(x - temp) <= epsilon)
            {
                done = true;   
            }
            else {
                if(temp >= x)
                {
                    a = value;
                }
                else
                {
                    b = value;   
                }
            }
        }
        
        return value;
    }
    public static float length(float px, float py, float pz)
    {
        float dist = px * px + py * py + pz * pz;
        // The tolerance is 0.1% of the squared length, so it scales with the vector; for (3,4,0),
        // dist is 25 and epsilon is 0.025.
        return sqrt(dist, dist/1000);
    }
    public static void lookAt(Transform t, float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ)
    {
        float f[] = new float[3];
        f[0] = centerX - eyeX;
        f[1] = centerY - eyeY;
        f[2] = centerZ - eyeZ;
        float length = length(f[0], f[1], f[2]);
        
        // The code multiplies by the reciprocal to normalize f to a unit forward vector.
        length = 1.0f / length;
        
        f[0] *= length;
        f[1] *= length;
        f[2] *= length;
        
        float up[] = new float[3];
        up[0] = upX;
        up[1] = upY;
        up[2] = upZ;
        
        // side vector: up x f, normalized
        float s[] = new float[3];
        s[0] = up[1] * f[2] - up[2] * f[1];
        s[1] = up[2] * f[0] - up[0] * f[2];
        s[2] = up[0] * f[1] - up[1] * f[0];
        
        length = length(s[0], s[1], s[2]);
        length = 1.0f / length;
        s[0] *= length;
        s[1] *= length;
        s[2] *= length;
        
        // true up vector: s x f, normalized
        float u[] = new float[3];
        u[0] = s[1] * f[2] - s[2] * f[1];
        u[1] = s[2] * f[0] - s[0] * f[2];
        u[2] = s[0] * f[1] - s[1] * f[0];
        
        
        
        length = length(u[0], u[1], u[2]);
        length = 1.0f / length;
        u[0] *= length;
        u[1] *= length;
        u[2] *= length;
        // Negating f makes it point from the center back toward the eye, which is the camera's +Z,
        // since M3G cameras look down -Z.
        f[0] = -f[0];
        f[1] = -f[1];
        f[2] = -f[2];
        
        float[] m = new float[16];
        
        // The rows follow Transform.set's row-major order: columns 0–2 hold the camera axes and
        // column 3 holds the eye position, so this places the camera in the world. The negations
        // turn s and u into +X and +Y: with eye at the origin, center (0,0,-1) and up (0,1,0), s
        // is (-1,0,0) and u is (0,-1,0), which gives an identity rotation.
        m[0] = -s[0];
        m[1] = -u[0];
        m[2] = f[0];
        m[3] = eyeX;
        
        m[4] = -s[1];
        m[5] = -u[1];
        m[6] = f[1];
        m[7] = eyeY;
        
        m[8] = -s[2];
        m[9] = -u[2];
        m[10] = f[2];
        m[11] = eyeZ;
        
        m[12] = 0;
        m[13] = 0;
        m[14] = 0;
        m[15] = 1;
        
        t.set(m);
    }
    
    public static int abs(int pValue)
    {
        if(pValue < 0)
        {
            return -pValue;
        }
        
        return pValue;
    }
    public static float hermite(int y0, int y1, int y2, int y3, float mu)
    {
	    // tangents at y1 and y2, halved by integer shift
	    int t1 = (y2 - y0) >> 1;
	    // >> is an arithmetic shift, so odd negative differences round down; for example, -3
	    // becomes -2.
	    int t2 = (y3 - y1) >> 1;

      // This is the cubic Hermite basis: mu 0 yields y1 and mu 1 yields y2.
      return y1 * (2.0f*mu*mu*mu - 3.0f*mu*mu + 1.0f) + t1 * (mu*mu*mu - 2.0f*mu*mu + mu)
              + y2 * (-2.0f*mu*mu*mu + 3.0f*mu*mu) + t2 * (mu*mu*mu - mu*mu);
    }
    public static float splineInterpolate(short[] vals, int order, float mu, int xyz)
    {
      // vals holds x,y,z triples, one per key, so last is the final key index and order is clamped
      // into [0, last].
      int last = (vals.length/3)-1;
      if (order < 0) order = 0;
      if (order > last) order = last;

      int m0 = order-1;
      int m1 = order;
      int m2 = order+1;
      int m3 = order+2;
                   	
      if (m0 < 0) m0 = 0; // If width of data array is less than 4, split difference. Hardly noticeable.
      // Near the end, neighbours beyond the last key repeat the last sample.
      if (m2 > last) m2 = last;
      if (m3 > last) m3 = last;

      // The index is key*3 + xyz; for example, order 2 with xyz 1 reads vals[4], vals[7], vals[10]
      // and vals[13].
      return hermite(vals[m0*3+xyz], vals[m1*3+xyz], vals[m2*3+xyz], vals[m3*3+xyz], mu);
    }
}
