/*
 * Robolectric tests of the running wallpaper: jellies swimming, swaying, spinning, flipping and
 * being placed anew, touches, and what visibility and surface changes do to textures and
 * animations. Each test builds a WallpaperHost, shows it, then moves the main looper's clock so
 * that frames and animation steps run. State is checked through the renderer's fields and the
 * static list of running animations. Tests often force a decision by setting a position and a done
 * flag, such as swayDoneFlags, so that the next 17 ms frame picks the jelly's next move.
 */
package com.calreren.wallpaper.livejellyfish;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import rajawali.BaseObject3D;
import rajawali.animation.Animation3D;
import rajawali.math.Number3D;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private static void run(long millis) {
		// Moves the main looper's clock by millis and runs everything that falls due, frames and
		// animation steps included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static boolean running(Object animation) {
		// sRunning is the stub's static list, so an animation counts from start, even during its
		// delay, until it ends or is cancelled.
		return ReflectionHelpers.<List<?>>getStaticField(Animation3D.class, "sRunning").contains(animation);
	}

	@Test
	public void jelliesSwimSwayAndComeBackWithTheirTails() throws Exception {
		final WallpaperHost host = new WallpaperHost(false);
		final JellyfishRenderer renderer = host.renderer;
		host.show(true);
		// Rolled before its sway begins, so that it swims aslant, and deeper than z 0.01, where no
		// flip is tested
		renderer.jellyOne.setRotation(0, 0, 30);
		renderer.jellyOne.setPosition(0, -3, 5);
		final List<BaseObject3D> scene = ReflectionHelpers.getField(renderer, "mChildren");
		assertTrue(scene.containsAll(asList(renderer.jellyOne, renderer.jellyTwo, renderer.jellyThree, renderer.jellyFour)));
		assertFalse(scene.contains(renderer.jellyFive) || scene.contains(renderer.jellySix));

		run(1000);
		// A frame at the start, then 60 a second
		assertEquals(61, (int) host.<Integer>field("frameCount"));

		// Each frame of the sway swims 0.01 along the jelly's up axis, x mirrored
		final Number3D before = renderer.jellyOne.getPosition();
		// One frame, so the difference below is a single step.
		run(17);
		final Number3D up = renderer.jellyOne.getOrientation().multiply(new Number3D(0, 1, 0));
		final Number3D step = renderer.jellyOne.getPosition().add(before.multiply(-1));
		// e.g. with up (-0.5, 0.866, 0) the step is (0.005, 0.00866, 0); dividing by the length
		// allows an up vector that is not of unit length.
		assertEquals(-0.01f * up.x / up.length(), step.x, 1e-5);
		assertEquals(0.01f * up.y / up.length(), step.y, 1e-5);
		assertEquals(0.01f * up.z / up.length(), step.z, 1e-5);
		// The newest matrix of the tail's history is the jelly's own
		final LiveJellyfishMaterial tailOne = host.field("tailMaterialOne");
		// The first 16 floats of moveQueue hold the newest matrix, column-major as getModelMatrix
		// gives it.
		assertArrayEquals(renderer.jellyOne.getModelMatrix(), Arrays.copyOf(tailOne.moveQueue, 16), 0);

		// After its 2 s sway jelly one, still in view, spins
		run(1000);
		assertTrue(running(host.field("jellyOneSpin")));
		assertFalse(running(host.field("jellyOneSway")));

		// Jelly two, parked outside the view, ends its sway 2 s after a 2 s delay and is placed anew
		// with its tail hidden for 40 frames
		run(2000);
		// Within 100 of the origin on x and y means it was moved back from where it was parked.
		assertTrue(Math.abs(renderer.jellyTwo.getX()) < 100 && Math.abs(renderer.jellyTwo.getY()) < 100);
		final LiveJellyfishMaterial tailTwo = host.field("tailMaterialTwo");
		assertEquals(0, tailTwo.opacity, 0);
		// Index 1 is jelly two; the entry is the frame at which its tail shows again.
		final int shown = host.<int[]>field("tailRevealFrame")[1];
		// One frame of tolerance, as the count may have moved on since the placement.
		assertEquals(40, shown - host.<Integer>field("frameCount"), 1);
		// Frames to ms at 60 a second plus one frame, e.g. 40 frames give 40000 / 60 = 666 ms by
		// integer division, then 683 ms are run.
		run((shown - host.<Integer>field("frameCount")) * 1000 / 60 + 17);
		assertEquals(1, tailTwo.opacity, 0);
	}

	@Test
	public void anUpsideDownJellyNearTheFrontFlips() throws Exception {
		final WallpaperHost host = new WallpaperHost(false);
		host.show(true);
		// z 0 is within 0.01 of the front, where a flip is tested.
		host.renderer.jellyOne.setPosition(0, 0, 0);
		host.renderer.jellyOne.setRotation(90, 0, 0);
		// Marking the sway done makes the next frame choose jelly one's next move.
		host.renderer.swayDoneFlags[0] = true;
		run(17);
		// Choice 2 goes with the flip animation, and choice 0 below with the spin.
		assertEquals(2, host.<int[]>field("lastMoveChoice")[0]);
		assertTrue(running(host.field("jellyOneFlip")));

		// Deeper than z 0.01 it is not tested for a flip and spins
		host.renderer.jellyOne.setPosition(0, 0, 5);
		// Ending the spin forces another choice on the next frame.
		host.renderer.spinDoneFlags[0] = true;
		run(17);
		assertEquals(0, host.<int[]>field("lastMoveChoice")[0]);
	}

	@Test
	public void eachPlacementSwimsIntoTheView() throws Exception {
		final WallpaperHost host = new WallpaperHost(false);
		final JellyfishRenderer renderer = host.renderer;
		host.show(true);
		// Behind: toward the camera; below: up; past +x: toward -x; past -x: toward +x
		final Number3D[] inward = {new Number3D(0, 0, -1), new Number3D(0, 1, 0), new Number3D(-1, 0, 0), new Number3D(1, 0, 0)};
		for (int i = 0; i < 4; i++) {
			final int placement = i;
			// Every nextInt call, whatever its bound, returns i, so the placement takes each case
			// in turn: behind, below, past +x, past -x.
			ReflectionHelpers.setField(renderer, "random", new Random() {
				@Override
				public int nextInt(int bound) {
					return placement;
				}
			});
			// y -100 is far out of view, so ending the sway places it anew.
			renderer.jellyOne.setPosition(0, -100, 0);
			renderer.swayDoneFlags[0] = true;
			// One frame places it; its position is read right after.
			run(17);
			final Number3D placed = renderer.jellyOne.getPosition();
			// Its sway begins 2.4 s after it is placed
			run(3000);
			// The move since the placement must point into the view, along that placement's inward
			// direction.
			assertTrue(renderer.jellyOne.getPosition().add(placed.multiply(-1)).dot(inward[i]) > 0);
		}
	}

	@Test
	public void aTouchedJellySwimsFasterAndGlowsUntilPlacedAnew() throws Exception {
		final WallpaperHost host = new WallpaperHost(false);
		final JellyfishRenderer renderer = host.renderer;
		host.show(true);
		final int width = renderer.getViewportWidth();
		final int height = renderer.getViewportHeight();

		// Empty water in the top corner
		host.wrapper.dispatchPointer(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// All six swim steps stay at the base 0.01, so a miss changes nothing.
		assertArrayEquals(new float[]{0.01f, 0.01f, 0.01f, 0.01f, 0.01f, 0.01f}, renderer.spinSwimSteps, 0);

		// At the origin jelly three is expected under the centre of the view, where the next touch
		// lands.
		renderer.jellyThree.setPosition(0, 0, 0);
		host.wrapper.dispatchPointer(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width / 2, height / 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Only index 2, jelly three, changes: its spin step becomes 0.021 and its sway step
		// 0.0175, exact float constants since the delta is 0.
		assertArrayEquals(new float[]{0.01f, 0.01f, 0.021f, 0.01f, 0.01f, 0.01f}, renderer.spinSwimSteps, 0);
		assertEquals(0.0175f, renderer.swaySwimSteps[2], 0);

		run(17);
		final GlowMaterial glow = host.field("jellyMaterialThree");
		// e.g. frame 70 gives sin 7 ≈ 0.657, so the glow is (0.657, 0.526, 0.131); the negative
		// half of the wave clips to 0, so the glow is dark half the time.
		final float pulse = Math.max((float) Math.sin(0.1f * host.<Integer>field("frameCount")), 0);
		assertArrayEquals(new float[]{pulse, pulse * 0.8f, pulse * 0.2f}, glow.glowColor, 1e-6f);

		// Out of the view at the end of its sway, it is placed anew as an ordinary jelly
		renderer.jellyThree.setPosition(0, -100, 0);
		// Out of view with its sway done, jelly three is placed anew on the next frame.
		renderer.swayDoneFlags[2] = true;
		run(17);
		assertEquals(0.01f, renderer.spinSwimSteps[2], 0);
		assertEquals(0.01f, renderer.swaySwimSteps[2], 0);
		// Placing anew resets both steps and sets the glow back to colorB.
		assertArrayEquals(renderer.colorB, glow.glowColor, 0);
	}

	@Test
	public void aNewSurfaceFollowsTheOrientationAndHidingReleasesTheBitmaps() throws Exception {
		final WallpaperHost host = new WallpaperHost(false);
		final JellyfishRenderer renderer = host.renderer;
		final BaseObject3D backdrop = host.field("backdrop");
		host.show(true);
		// Portrait: a field of view of 30, with backdrop and light shaft at z -5.
		assertEquals(30, renderer.getCamera().getFieldOfView(), 0);
		assertEquals(-5, backdrop.getZ(), 0);
		assertEquals(-5, renderer.lightShaft.getZ(), 0);

		// Hiding a wallpaper that is not a preview releases its bitmaps and cancels the sways.
		host.show(false);
		assertNull(renderer.backUlTexture);
		assertFalse(running(host.field("jellyOneSway")) || running(host.field("jellyTwoSway")));

		// Landscape is set between hide and show, so the next show must read the new
		// configuration.
		RuntimeEnvironment.setQualifiers("+land");
		host.show(true);
		// Landscape narrows the field of view to 21 and brings the backdrop and shaft to z 1.
		assertEquals(21, renderer.getCamera().getFieldOfView(), 0);
		assertEquals(1, backdrop.getZ(), 0);
		assertEquals(1, renderer.lightShaft.getZ(), 0);
		assertNotNull(renderer.backUlTexture);
		// Jelly six's sway runs too, though with the default count jelly six is not in the scene.
		assertTrue(running(host.field("jellyOneSway")) && running(host.field("jellySixSway")));
	}

	@Test
	public void thePreviewKeepsItsBitmapsWhileHiddenUntilItsSurfaceIsDestroyed() throws Exception {
		final WallpaperHost host = new WallpaperHost(true);
		host.show(true);
		host.show(false);
		// A preview keeps its bitmaps while hidden, but its animations still stop.
		assertNotNull(host.renderer.backUlTexture);
		assertFalse(running(host.field("jellyOneSway")));

		// destroy is queued for the main looper; once it runs, the bitmaps are released.
		host.wrapper.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(host.renderer.backUlTexture);
	}
}
