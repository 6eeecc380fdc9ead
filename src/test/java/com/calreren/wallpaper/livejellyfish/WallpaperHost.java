/*
 * Builds the service with Robolectric, binds it, and calls attach on its IWallpaperService with a
 * stub connection that only records the engine wrapper it is handed. Idling the main looper runs
 * the posted attach. After that, the engine and the renderer are pulled out by reflection. Tests
 * then call show to make the wallpaper visible and field to read the renderer's private state.
 */
package com.calreren.wallpaper.livejellyfish;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Looper;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the wallpaper as Android does: binds Service and attaches an engine through the
 * wallpaper AIDL.
 */
class WallpaperHost {
	/**
	 * Filled in by attachEngine, which arrives through the main looper, so it stays null until the
	 * constructor idles.
	 */
	IWallpaperEngine wrapper;
	final WallpaperService.Engine engine;
	final JellyfishRenderer renderer;

	WallpaperHost(boolean preview) throws Exception {
		final Service service = Robolectric.setupService(Service.class);
		// attach arguments: a window token, the wallpaper window type, the preview flag, a 1080 by
		// 1920 size with no padding, the default display, the system wallpaper flag and no
		// description.
		IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)))
				.attach(new IWallpaperConnection.Stub() {
					// Only attachEngine keeps anything; the other callbacks are ignored, and
					// setWallpaper gives no file.
					@Override public void attachEngine(IWallpaperEngine engine, int displayId) { wrapper = engine; }
					@Override public void engineShown(IWallpaperEngine engine) {}
					@Override public android.os.ParcelFileDescriptor setWallpaper(String name) { return null; }
					@Override public void onWallpaperColorsChanged(android.app.WallpaperColors colors, int displayId) {}
					@Override public void onLocalWallpaperColorsChanged(android.graphics.RectF area,
							android.app.WallpaperColors colors, int displayId) {}
				}, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 1080, 1920, new Rect(),
						Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
		// Runs the posted attach, so that wrapper and the engine behind it exist before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// mEngine is the engine inside the wrapper; show calls its visibility method directly.
		engine = ReflectionHelpers.getField(wrapper, "mEngine");
		// The service's field named engine holds the renderer.
		renderer = ReflectionHelpers.getField(service, "engine");
	}

	/** The host shows the wallpaper; Robolectric's framework never does. */
	void show(boolean visible) {
		engine.onVisibilityChanged(visible);
	}

	<T> T field(String name) {
		// Reads any private renderer field by name; the type is inferred at the call, so a wrong
		// type fails with ClassCastException there.
		return ReflectionHelpers.getField(renderer, name);
	}
}
