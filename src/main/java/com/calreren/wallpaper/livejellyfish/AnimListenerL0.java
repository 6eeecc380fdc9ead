package com.calreren.wallpaper.livejellyfish;

import rajawali.animation.Animation3D;
import rajawali.animation.Animation3DListener;

/**
 * Each frame applies spinSwimSteps[0] to jellyOne. At the end it sets spinDoneFlags[0]. Index 0
 * must match jellyOne.
 */
class AnimListenerL0 implements Animation3DListener{
	final JellyfishRenderer engine;
	AnimListenerL0(JellyfishRenderer engine){
		this.engine = engine;
	}

	@Override
	public void onAnimationEnd(Animation3D caller) {
		engine.spinDoneFlags[0] = true;
	}
	@Override
	public void onAnimationRepeat(Animation3D caller) {}

	@Override
	public void onAnimationStart(Animation3D caller) {}

	@Override
	public void onAnimationUpdate(Animation3D caller, float interpolatedTime) {
		JellyfishRenderer.moveAlongOrientation(engine.jellyOne, engine.spinSwimSteps[0]);
	}
}
