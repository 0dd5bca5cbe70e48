/*
 * Checks sqrt to its given tolerance on both sides of 1, the length of a 3-D vector, and the
 * spline through points packed as x, y, z triples.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilsTest {

	@Test(timeout = 5000)
	public void sqrtFindsTheRootAboveAndBelowOne() {
		assertEquals(1.4142f, MathUtils.sqrt(2, 0.0001f), 0.001f);
		assertEquals(0.5f, MathUtils.sqrt(0.25f, 0.00001f), 0.001f);
		// 60, 0, 80 is a 3-4-5 triangle scaled by 20, so the length is 100.
		assertEquals(100f, MathUtils.length(60, 0, 80), 0.5f);
		assertEquals(0, MathUtils.length(0, 0, 0), 0.001f);
	}

	@Test
	public void theSplinePassesThroughThePointsAndHoldsAtTheEnds() {
		short[] points = { 0, 0, 0, 100, -50, 10, 300, -200, 20, 600, -400, 30 };
		assertEquals(100, MathUtils.splineInterpolate(points, 1, 0, 0), 0.01f);
		assertEquals(-200, MathUtils.splineInterpolate(points, 1, 1, 1), 0.01f);
		assertEquals(15, MathUtils.splineInterpolate(points, 1, 0.5f, 2), 0.01f);
		// Index 7 lies past the last of the four points, so the value holds at 30; the -2 below
		// holds at the first point.
		assertEquals(30, MathUtils.splineInterpolate(points, 7, 0, 2), 0.01f);
		assertEquals(0, MathUtils.splineInterpolate(points, -2, 0, 0), 0.01f);
	}
}
