package com.calreren.wallpaper.livejellyfish;

import rajawali.animation.Animation3D;
import rajawali.animation.Animation3DListener;

/**
 * Each frame applies swaySwimSteps[4] to jellyFive. At the end it sets swayDoneFlags[4]. Index
 * 4 must match jellyFive.
 */
class AnimListenerK4 implements Animation3DListener{
	final JellyfishRenderer engine;
	AnimListenerK4(JellyfishRenderer engine){
		this.engine = engine;
	}

	@Override
	public void onAnimationEnd(Animation3D caller) {
		engine.swayDoneFlags[4] = true;
	}
	@Override
	public void onAnimationRepeat(Animation3D caller) {}

	@Override
	public void onAnimationStart(Animation3D caller) {}

	@Override
	public void onAnimationUpdate(Animation3D caller, float interpolatedTime) {
		JellyfishRenderer.moveAlongOrientation(engine.jellyFive, engine.swaySwimSteps[4]);
	}
}
