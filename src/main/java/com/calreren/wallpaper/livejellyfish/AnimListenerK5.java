package com.calreren.wallpaper.livejellyfish;

import rajawali.animation.Animation3D;
import rajawali.animation.Animation3DListener;

/**
 * Each frame applies swaySwimSteps[5] to jellySix. At the end it sets swayDoneFlags[5]. Index
 * 5 must match jellySix.
 */
class AnimListenerK5 implements Animation3DListener{
	final JellyfishRenderer engine;
	AnimListenerK5(JellyfishRenderer engine){
		this.engine = engine;
	}

	@Override
	public void onAnimationEnd(Animation3D caller) {
		engine.swayDoneFlags[5] = true;
	}
	@Override
	public void onAnimationRepeat(Animation3D caller) {}

	@Override
	public void onAnimationStart(Animation3D caller) {}

	@Override
	public void onAnimationUpdate(Animation3D caller, float interpolatedTime) {
		JellyfishRenderer.moveAlongOrientation(engine.jellySix, engine.swaySwimSteps[5]);
	}
}
