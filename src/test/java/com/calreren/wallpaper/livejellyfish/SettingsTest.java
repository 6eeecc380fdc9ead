/*
 * Robolectric tests of the settings side: the Settings activity's theme switch, themes and
 * customised values reaching a running renderer, and the Preview activity. Preferences are written
 * straight into the shared file, or through Settings by simulated clicks and dialog closes. The
 * renderer is then inspected by reflection through WallpaperHost. Each theme or value is checked
 * right after its commit, with no frame run, so the renderer is expected to apply a preference
 * change at once; only the shimmer check advances the main looper by a frame.
 */
package com.calreren.wallpaper.livejellyfish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import rajawali.BaseObject3D;
import rajawali.materials.AMaterial;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The same file name the app is expected to read; the tests commit to it directly and read
	 * back what Settings persisted.
	 */
	private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
			.getSharedPreferences("rajawalisharedprefs", Context.MODE_PRIVATE);

	/** A click on a preference of the main screen, as the list view gives it. */
	private static void click(Settings settings, String key) {
		// Finds the preference's row by identity in the root adapter and clicks it as the ListView
		// would, which for a checkbox flips and persists it; a key with no row on the main screen
		// matches nothing, and nothing happens.
		final ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
		for (int position = 0; position < adapter.getCount(); position++) {
			if (adapter.getItem(position) == settings.findPreference(key)) {
				// Parent and view are null; the position also serves as the row id.
				settings.getPreferenceScreen().onItemClick(null, null, position, position);
			}
		}
	}

	private static Bitmap backdropTexture(WallpaperHost host) {
		// Only the first texture is read; the tests compare it by identity with the renderer's
		// bitmap fields such as backMTexture.
		final AMaterial material = host.field("backdropMaterial");
		return material.getTextureInfoList().get(0).getTexture();
	}

	private static void assertColor(int color, float[] components) {
		// Channels scale to 0..1, e.g. 0x336699 gives 0.2, 0.4, 0.6; alpha never takes part, and
		// the components array must have exactly three entries.
		assertArrayEquals(new float[]{Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f},
				components, 1e-6f);
	}

	@Test
	public void customiseIsEnabledOnlyWhileTheThemeIsOff() {
		// The theme off and theme 3 are stored before the activity starts, so the screen must show
		// stored values rather than its defaults.
		preferences.edit().putBoolean("checkbox_useTheme_Pref", false).putString("theme_listPref", "3").commit();
		final ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		final Settings settings = controller.get();
		final CheckBoxPreference useTheme = (CheckBoxPreference) settings.findPreference("checkbox_useTheme_Pref");
		final Preference customise = settings.findPreference("button_customise_key");
		assertTrue(customise instanceof PreferenceScreen);
		assertEquals("3", ((ListPreference) settings.findPreference("theme_listPref")).getValue());
		assertFalse(useTheme.isChecked());
		assertTrue(customise.isEnabled());

		// Each click flips and persists the checkbox, and the customise entry must follow at once.
		click(settings, "checkbox_useTheme_Pref");
		assertTrue(preferences.getBoolean("checkbox_useTheme_Pref", false));
		assertFalse(customise.isEnabled());
		click(settings, "checkbox_useTheme_Pref");
		assertFalse(preferences.getBoolean("checkbox_useTheme_Pref", true));
		assertTrue(customise.isEnabled());

		// Checking the box while paused, with no click, must still be picked up on resume, so the
		// enabled state has to be read from the checkbox again there.
		controller.pause();
		useTheme.setChecked(true);
		controller.resume();
		assertFalse(customise.isEnabled());
	}

	@Test
	public void eachThemeSetsColoursBackdropAndLightShaft() throws Exception {
		final WallpaperHost host = new WallpaperHost(false);
		final JellyfishRenderer renderer = host.renderer;
		host.show(true);
		// mChildren is the renderer's scene list, read by reflection to see which objects are in
		// the scene.
		final List<BaseObject3D> scene = ReflectionHelpers.getField(renderer, "mChildren");
		final BaseObject3D backdrop = host.field("backdrop");
		final GlowMaterial jellyMaterial = host.field("jellyMaterialOne");
		// theme, backdrop colour, texture, light shaft side (1 left, 0 centre, -1 right, none)
		final Object[][] themes = {{"1", 0x18478e, "backUlTexture", null}, {"2", 0x6e05d7, "backUTexture", 0},
				{"3", 0x980066, "backMTexture", 1}, {"4", 0x69b729, "backUlTexture", -1},
				{"5", 0x0fa4ff, "backBTexture", null}, {"6", 0x000000, "backMTexture", null},
				{"7", 0x000000, "backMTexture", null}};
		for (Object[] theme : themes) {
			// Only a commit to the file precedes the checks, with no Settings screen and no frame,
			// so the renderer must react to the preference change at once.
			preferences.edit().putString("theme_listPref", (String) theme[0]).commit();
			// ColorMaterial.color is a static field, so the backdrop colour is checked on the
			// class rather than on an instance.
			assertColor((Integer) theme[1], ColorMaterial.color);
			assertSame(host.field((String) theme[2]), backdropTexture(host));
			// colorA must be both the jelly's diffuse colour and the tails' base colour, equal
			// with no tolerance.
			assertArrayEquals(renderer.colorA, jellyMaterial.diffuseColor, 0);
			assertArrayEquals(renderer.colorA, LiveJellyfishMaterial.baseColor, 0);
			assertEquals(theme[3] != null, scene.contains(renderer.lightShaft));
			if (theme[3] != null) {
				// Only the sign of x is checked, so the shaft's exact offset may change freely.
				assertEquals((int) (Integer) theme[3], (int) Math.signum(renderer.lightShaft.getX()));
			}
		}
		// Theme 7 shimmers: the backdrop's time material, and jelly colours that move with the frames
		assertSame(host.field("shimmerMaterial"), backdrop.getMaterial());
		// 17 ms is one frame at 60 a second, so the shimmer has run at least once before its
		// colour is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
		final int frame = host.field("frameCount");
		// frameCount is read after that frame, e.g. at frame 100 red is 0.5 + 0.2 × sin(1) ≈
		// 0.668.
		assertEquals(0.5f + 0.2f * (float) Math.sin(0.01 * frame), jellyMaterial.diffuseColor[0], 1e-6f);

		preferences.edit().putString("theme_listPref", "1").commit();
		// Leaving theme 7 must take the shimmer material off the backdrop again.
		assertNotSame(host.field("shimmerMaterial"), backdrop.getMaterial());
	}

	@Test
	public void theCustomisedLookReachesTheRunningWallpaper() throws Exception {
		final WallpaperHost host = new WallpaperHost(false);
		final JellyfishRenderer renderer = host.renderer;
		host.show(true);
		final Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// One click flips the theme checkbox from its default; the values below are expected to
		// drive the look afterwards, so this click must leave the theme off.
		click(settings, "checkbox_useTheme_Pref");

		final ColorPreference background = (ColorPreference) settings.findPreference("background_color_key");
		final ColorPreference jelly = (ColorPreference) settings.findPreference("jelly_color_key");
		background.getEditText().setText("#FF112233");
		// Closing the dialog with OK makes EditTextPreference take the typed text from its
		// EditText and pass it to setText, the path a user's OK takes.
		ReflectionHelpers.callInstanceMethod(background, "onDialogClosed", ClassParameter.from(boolean.class, true));
		// The jelly colour skips the dialog and calls setText directly.
		jelly.setText("#336699");
		((ListPreference) settings.findPreference("light_ray_Pref")).setValue("3");
		((ListPreference) settings.findPreference("background_map")).setValue("4");
		((ListPreference) settings.findPreference("jellyfish_count_key")).setValue("6");

		// The stored int keeps the typed alpha, 0xFF.
		assertEquals(0xFF112233, preferences.getInt("background_color_key", 0));
		// e.g. 0x11, 0x22 and 0x33 give about 0.067, 0.133 and 0.2.
		assertColor(0x112233, ColorMaterial.color);
		assertColor(0x336699, renderer.colorA);
		assertSame(renderer.backMTexture, backdropTexture(host));
		final List<BaseObject3D> scene = ReflectionHelpers.getField(renderer, "mChildren");
		// A count of 6 must both add jelly six to the scene and make it visible.
		assertTrue(scene.contains(renderer.jellySix) && renderer.jellySix.isVisible());
		assertTrue(scene.contains(renderer.lightShaft) && renderer.lightShaft.getX() > 0);

		// Text that is no colour keeps the stored one
		jelly.setText("sea green");
		// The empty string fails on its first character, the other caught exception, while sea
		// green, with its space, is no colour name.
		jelly.setText("");
		assertEquals(0xFF336699, preferences.getInt("jelly_color_key", 0));
		// getText formats the stored int with alpha, not the text last typed.
		assertEquals("#FF336699", jelly.getText());
	}

	@Test
	public void previewOpensThePickerForThisWallpaperAndFinishesOnReturn() {
		final Activity preview = Robolectric.buildActivity(Preview.class).setup().get();
		// Preview is expected to start the live-wallpaper picker for a result as soon as it is set
		// up.
		final ShadowActivity.IntentForResult started = shadowOf(preview).getNextStartedActivityForResult();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.getAction());
		// The extra names this app's Service, so the picker opens on this wallpaper.
		assertEquals(new ComponentName(preview, Service.class),
				started.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertFalse(preview.isFinishing());

		// Any result, even RESULT_CANCELED, must end the activity; it stays open only while the
		// picker is showing.
		shadowOf(preview).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertTrue(preview.isFinishing());
	}
}
