/*
 * Starts the system live-wallpaper picker and closes itself once the user returns from it. From
 * Jelly Bean on, it opens a preview of this app's Service directly. On older releases it opens the
 * generic chooser and shows a toast naming the wallpaper to pick.
 */
package com.calreren.wallpaper.livejellyfish;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public class Preview extends Activity {

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes on any result, so the activity does not stay open behind the picker.
		finish();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = new Intent();

		// The direct-preview action and its component extra exist only from Jelly Bean, so older
		// versions fall back to the list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			// The package and class name are built from Service itself so the picker targets this
			// wallpaper.
			final String packageName = Service.class.getPackage().getName();
			final String className = Service.class.getCanonicalName();
			intent.putExtra(
					WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					new ComponentName(packageName, className)
					);
		} else {
			// Otherwise the user launches the wallpaper list
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);

			final Resources resources = getResources();
			// The message is assembled from a prefix, the wallpaper name and a suffix.
			Toast.makeText(
					this,
					resources.getString(R.string.picker_toast_prefix)
							+ resources.getString(R.string.lwp_name)
							+ resources.getString(R.string.picker_toast_suffix),
							Toast.LENGTH_LONG).show();
		}
		// Request code 0 is not checked, because onActivityResult finishes on every result.
		startActivityForResult(intent, 0);
	}
}
