package com.calreren.wallpaper.livejellyfish;

import rajawali.animation.Animation3D;
import rajawali.animation.Animation3DListener;

/**
 * Each frame applies swaySwimSteps[2] to jellyThree. At the end it sets swayDoneFlags[2].
 * Index 2 must match jellyThree.
 */
class AnimListenerK2 implements Animation3DListener{
	final JellyfishRenderer engine;
	AnimListenerK2(JellyfishRenderer engine){
		this.engine = engine;
	}

	@Override
	public void onAnimationEnd(Animation3D caller) {
		engine.swayDoneFlags[2] = true;
	}
	@Override
	public void onAnimationRepeat(Animation3D caller) {}

	@Override
	public void onAnimationStart(Animation3D caller) {}

	@Override
	public void onAnimationUpdate(Animation3D caller, float interpolatedTime) {
		JellyfishRenderer.moveAlongOrientation(engine.jellyThree, engine.swaySwimSteps[2]);
	}
}
