// Stand-in for the Rajawali 3D engine, written from this project's calls.
package rajawali.animation;

public interface Animation3DListener {
	void onAnimationEnd(Animation3D animation);

	void onAnimationRepeat(Animation3D animation);

	void onAnimationStart(Animation3D animation);

	void onAnimationUpdate(Animation3D animation, float interpolatedTime);
}
