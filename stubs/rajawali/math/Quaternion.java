// Stand-in for the Rajawali 3D engine, written from this project's calls: a rotation as a unit
// quaternion.
package rajawali.math;

public class Quaternion {
	public final float w;
	public final float x;
	public final float y;
	public final float z;

	public Quaternion(float w, float x, float y, float z) {
		this.w = w;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * The turn by degrees about axis, clockwise as seen from the axis's tip.
	 */
	public static Quaternion fromAngleAxis(float degrees, Number3D axis) {
		final double half = -Math.toRadians(degrees) / 2;
		final float s = (float) Math.sin(half) / axis.length();
		return new Quaternion((float) Math.cos(half), axis.x * s, axis.y * s, axis.z * s);
	}

	/**
	 * The turn by other, then by this one.
	 */
	public Quaternion multiply(Quaternion other) {
		return new Quaternion(w * other.w - x * other.x - y * other.y - z * other.z,
				w * other.x + x * other.w + y * other.z - z * other.y,
				w * other.y - x * other.z + y * other.w + z * other.x,
				w * other.z + x * other.y - y * other.x + z * other.w);
	}

	/**
	 * The vector turned by this rotation.
	 */
	public Number3D multiply(Number3D vector) {
		final Quaternion turned = multiply(new Quaternion(0, vector.x, vector.y, vector.z))
				.multiply(new Quaternion(w, -x, -y, -z));
		return new Number3D(turned.x, turned.y, turned.z);
	}
}
