package com.calreren.wallpaper.livejellyfish;

import rajawali.animation.Animation3D;
import rajawali.animation.Animation3DListener;

/**
 * Each frame applies spinSwimSteps[2] to jellyThree. At the end it sets spinDoneFlags[2]. Index
 * 2 must match jellyThree.
 */
class AnimListenerL2 implements Animation3DListener{
	final JellyfishRenderer engine;
	AnimListenerL2(JellyfishRenderer engine){
		this.engine = engine;
	}

	@Override
	public void onAnimationEnd(Animation3D caller) {
		engine.spinDoneFlags[2] = true;
	}
	@Override
	public void onAnimationRepeat(Animation3D caller) {}

	@Override
	public void onAnimationStart(Animation3D caller) {}

	@Override
	public void onAnimationUpdate(Animation3D caller, float interpolatedTime) {
		JellyfishRenderer.moveAlongOrientation(engine.jellyThree, engine.spinSwimSteps[2]);
	}
}
