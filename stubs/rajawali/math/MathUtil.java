// Stand-in for the Rajawali 3D engine, written from this project's calls.
package rajawali.math;

public final class MathUtil {
	private MathUtil() {
	}

	public static float tan(float radians) {
		return (float) Math.tan(radians);
	}
}
