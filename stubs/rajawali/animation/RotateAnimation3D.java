// Stand-in for the Rajawali 3D engine, written from this project's calls: turns the object by
// degrees about its own axis, from its orientation when the animation began.
package rajawali.animation;

import rajawali.math.Number3D;
import rajawali.math.Quaternion;

public class RotateAnimation3D extends Animation3D {
	private final Number3D mAxis;
	private final float mDegrees;
	private Quaternion mStartOrientation;

	public RotateAnimation3D(Number3D axis, float degrees) {
		mAxis = axis;
		mDegrees = degrees;
	}

	@Override
	protected void onStart() {
		mStartOrientation = mTransformable3D.getOrientation();
	}

	@Override
	protected void applyTransformation(float interpolatedTime) {
		mTransformable3D.setOrientation(
				mStartOrientation.multiply(Quaternion.fromAngleAxis(mDegrees * interpolatedTime, mAxis)));
	}
}
