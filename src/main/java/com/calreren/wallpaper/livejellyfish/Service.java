/*
 * Serves the live wallpaper, building a new JellyfishRenderer for each engine request and passing
 * it to WallpaperEngine along with the shared preferences.
 */
package com.calreren.wallpaper.livejellyfish;

import android.content.Context;
import android.service.wallpaper.WallpaperService;

import rajawali.wallpaper.Wallpaper;

public class Service extends Wallpaper {
	private JellyfishRenderer engine;

	@Override
	public WallpaperService.Engine onCreateEngine() {
		engine = new JellyfishRenderer(this);
		// The preferences name must match the one Settings uses, or edits made there won't reach
		// the renderer.
		return new WallpaperEngine(this, getSharedPreferences("rajawalisharedprefs",
				Context.MODE_PRIVATE), getBaseContext(),
				engine, false);
	}
}
