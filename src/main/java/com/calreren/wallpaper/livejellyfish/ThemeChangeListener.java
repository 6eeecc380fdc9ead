/*
 * Rebuilds the renderer's look whenever any wallpaper preference changes; the changed key is
 * ignored. It reloads four background bitmaps and removes the light shaft. It then applies either
 * a preset theme or the custom values for background colour, jelly colour, light ray, background
 * texture and jellyfish count. String preferences go through Integer.parseInt, so a non-numeric
 * stored value throws NumberFormatException.
 */
package com.calreren.wallpaper.livejellyfish;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;

class ThemeChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final JellyfishRenderer owner;

	public ThemeChangeListener(JellyfishRenderer owner) {
		this.owner = owner;
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// All four bitmaps are decoded again on every change, whichever texture the custom branch
		// goes on to use.
		owner.backUlTexture = BitmapFactory.decodeResource(owner.mContext.getResources(),
				R.drawable.back_ul_tex);
		owner.backUTexture = BitmapFactory.decodeResource(owner.mContext.getResources(),
				R.drawable.back_u_tex);
		owner.backMTexture = BitmapFactory.decodeResource(owner.mContext.getResources(),
				R.drawable.back_m_tex);
		owner.backBTexture = BitmapFactory.decodeResource(owner.mContext.getResources(),
				R.drawable.back_b_tex);
		// The shaft is removed before either branch runs, so that a theme method can add its own.
		owner.removeChild(owner.lightShaft);
		//Get from sharedPrefs
		if(owner.preferences.getBoolean("checkbox_useTheme_Pref", true)) {
			// The theme list value is stored as a string and must parse as an integer.
			final int theme = Integer.parseInt(owner.preferences.getString("theme_listPref", "1"));
			owner.applyColorTheme(theme);
		} else {
			final int bgColor = owner.preferences.getInt("background_color_key", Color.BLUE);
			final int jellyColor = owner.preferences.getInt("jelly_color_key", 0xFF66EBF7);
			final int flash = Integer.parseInt(owner.preferences.getString("light_ray_Pref", "1"));
			final int bgTex = Integer.parseInt(owner.preferences.getString("background_map", "1"));
			// The count is stored on the owner before updateJellyCount, which runs with the new
			// value.
			owner.jellyCount = Integer.parseInt(owner.preferences.getString("jellyfish_count_key", "4"));
			owner.updateJellyCount();
			
			// A value other than 1, 2 or 3 matches no case, so no light-ray theme is applied.
			switch(flash) {
			case 1:
				owner.applyCenterTheme();
				break;
			case 2:
				owner.applyRightTheme();
				break;
			case 3:
				owner.applyLeftTheme();
				break;
			}
			
			// The cast comes before the division, so this is float division. The default
			// 0xFF66EBF7 gives about (0.4, 0.922, 0.969).
			owner.colorA = new float[]{(float) Color.red(jellyColor) / 255,
					(float) Color.green(jellyColor) / 255,
					(float) Color.blue(jellyColor) / 255};
			owner.colorB = new float[]{0.6f, 0.8f, 0.9f};
			// Values 1 to 5 pick a texture; any other value matches no case, so applyTheme is
			// skipped.
			switch(bgTex) {
			case 1:
				owner.applyTheme(bgColor, owner.backUTexture, owner.colorA, owner.colorB);
				break;
			case 2:
				owner.applyTheme(bgColor, owner.backUlTexture, owner.colorA, owner.colorB);
				break;
			case 3:
				owner.applyTheme(bgColor, owner.backBTexture, owner.colorA, owner.colorB);
				break;
			case 4:
				owner.applyTheme(bgColor, owner.backMTexture, owner.colorA, owner.colorB);
				break;
			case 5:
				// Case 5 passes 0 as the colour instead of the stored background colour.
				owner.applyTheme(0, owner.backUlTexture, owner.colorA, owner.colorB);
				break;
			}
		}
	}
}
