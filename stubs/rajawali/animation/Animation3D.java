// Stand-in for the Rajawali 3D engine, written from this project's calls: an animation of one
// object, stepped by the renderer each frame from SystemClock.uptimeMillis().
package rajawali.animation;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

import rajawali.BaseObject3D;

public abstract class Animation3D {
	private static final List<Animation3D> sRunning = new ArrayList<Animation3D>();

	protected BaseObject3D mTransformable3D;
	private final List<Animation3DListener> mListeners = new ArrayList<Animation3DListener>();
	private Interpolator mInterpolator;
	private long mDuration;
	private long mDelay;
	private long mStartTime;
	private int mRepeatCount;
	private int mRepeated;
	private boolean mStarted;

	public void setDuration(long duration) {
		mDuration = duration;
	}

	public void setDelay(long delay) {
		mDelay = delay;
	}

	public void setRepeatCount(int repeatCount) {
		mRepeatCount = repeatCount;
	}

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	public void addAnimationListener(Animation3DListener listener) {
		mListeners.add(listener);
	}

	public void setAnimationListener(Animation3DListener listener) {
		mListeners.clear();
		mListeners.add(listener);
	}

	public void setTransformable3D(BaseObject3D transformable3D) {
		mTransformable3D = transformable3D;
	}

	/**
	 * Starts after the delay; a running animation starts over.
	 */
	public void start() {
		mStartTime = SystemClock.uptimeMillis() + mDelay;
		mStarted = false;
		mRepeated = 0;
		if (!sRunning.contains(this)) sRunning.add(this);
	}

	/**
	 * Stops without calling onAnimationEnd.
	 */
	public void cancel() {
		sRunning.remove(this);
	}

	/**
	 * Steps every running animation to the time now. Listeners may start and cancel animations
	 * meanwhile.
	 */
	public static void updateAll(long now) {
		for (Animation3D animation : new ArrayList<Animation3D>(sRunning)) {
			if (sRunning.contains(animation)) animation.update(now);
		}
	}

	private void update(long now) {
		if (now < mStartTime) return;
		if (!mStarted) {
			mStarted = true;
			onStart();
			for (Animation3DListener listener : mListeners) listener.onAnimationStart(this);
		}
		final float time = Math.min(1, (now - mStartTime) / (float) mDuration);
		final float interpolated = mInterpolator == null ? time : mInterpolator.getInterpolation(time);
		applyTransformation(interpolated);
		for (Animation3DListener listener : mListeners) listener.onAnimationUpdate(this, interpolated);
		if (time < 1) return;
		if (mRepeated++ < mRepeatCount) {
			mStartTime = now;
			for (Animation3DListener listener : mListeners) listener.onAnimationRepeat(this);
			return;
		}
		sRunning.remove(this);
		for (Animation3DListener listener : mListeners) listener.onAnimationEnd(this);
	}

	/**
	 * Takes the object's state that the animation starts from.
	 */
	protected abstract void onStart();

	protected abstract void applyTransformation(float interpolatedTime);
}
