package com.calreren.wallpaper.livejellyfish;

import rajawali.animation.Animation3D;
import rajawali.animation.Animation3DListener;

/**
 * Each frame applies swaySwimSteps[1] to jellyTwo. At the end it sets swayDoneFlags[1]. Index
 * 1 must match jellyTwo.
 */
class AnimListenerK1 implements Animation3DListener{
	final JellyfishRenderer engine;
	AnimListenerK1(JellyfishRenderer engine){
		this.engine = engine;
	}

	@Override
	public void onAnimationEnd(Animation3D caller) {
		engine.swayDoneFlags[1] = true;
	}
	@Override
	public void onAnimationRepeat(Animation3D caller) {}

	@Override
	public void onAnimationStart(Animation3D caller) {}

	@Override
	public void onAnimationUpdate(Animation3D caller, float interpolatedTime) {
		JellyfishRenderer.moveAlongOrientation(engine.jellyTwo, engine.swaySwimSteps[1]);
	}
}
