// Stand-in for the Rajawali 3D engine, written from this project's calls: the camera, with a
// vertical field of view in degrees.
package rajawali;

import rajawali.math.Number3D;

public class Camera3D {
	private Number3D mPosition = new Number3D(0, 0, 0);
	private Number3D mLookAt = new Number3D(0, 0, 1);
	private float mFieldOfView = 45;

	public void setPosition(float x, float y, float z) {
		mPosition = new Number3D(x, y, z);
	}

	public Number3D getPosition() {
		return mPosition;
	}

	public void setLookAt(float x, float y, float z) {
		mLookAt = new Number3D(x, y, z);
	}

	public Number3D getLookAt() {
		return mLookAt;
	}

	public void setFieldOfView(float fieldOfView) {
		mFieldOfView = fieldOfView;
	}

	public float getFieldOfView() {
		return mFieldOfView;
	}
}
