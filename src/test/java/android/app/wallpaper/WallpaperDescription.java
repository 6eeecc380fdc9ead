/*
 * Supplies only getCropHints, which returns a new, empty SparseArray on every call.
 */
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Test-only: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class, which
 * android-all 15 lacks.
 */
public final class WallpaperDescription {
	public SparseArray<Rect> getCropHints() {
		return new SparseArray<Rect>();
	}
}
