package com.calreren.wallpaper.livejellyfish;

import rajawali.animation.Animation3D;
import rajawali.animation.Animation3DListener;

/**
 * Each frame applies spinSwimSteps[3] to jellyFour. At the end it sets spinDoneFlags[3]. Index 3
 * must match jellyFour.
 */
class AnimListenerL3 implements Animation3DListener{
	final JellyfishRenderer engine;
	AnimListenerL3(JellyfishRenderer engine){
		this.engine = engine;
	}

	@Override
	public void onAnimationEnd(Animation3D caller) {
		engine.spinDoneFlags[3] = true;
	}
	@Override
	public void onAnimationRepeat(Animation3D caller) {}

	@Override
	public void onAnimationStart(Animation3D caller) {}

	@Override
	public void onAnimationUpdate(Animation3D caller, float interpolatedTime) {
		JellyfishRenderer.moveAlongOrientation(engine.jellyFour, engine.spinSwimSteps[3]);
	}
}
