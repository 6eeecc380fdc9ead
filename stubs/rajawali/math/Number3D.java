// Stand-in for the Rajawali 3D engine, written from this project's calls: a 3D vector.
package rajawali.math;

public class Number3D {
	public float x;
	public float y;
	public float z;

	public Number3D(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Number3D add(Number3D other) {
		return new Number3D(x + other.x, y + other.y, z + other.z);
	}

	public Number3D multiply(float factor) {
		return new Number3D(x * factor, y * factor, z * factor);
	}

	public float dot(Number3D other) {
		return x * other.x + y * other.y + z * other.z;
	}

	public float length() {
		return (float) Math.sqrt(dot(this));
	}
}
