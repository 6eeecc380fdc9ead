// Stand-in for the Rajawali 3D engine, written from this project's calls: the live wallpaper
// service. Its engine stands in for the GL surface view and its thread: it calls the renderer on
// the main looper while the wallpaper is visible and has a surface.
package rajawali.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import rajawali.renderer.RajawaliRenderer;

public abstract class Wallpaper extends WallpaperService {

	public class WallpaperEngine extends Engine {
		private final RajawaliRenderer mRenderer;
		private final Handler mHandler = new Handler(Looper.getMainLooper());
		private boolean mHasSurface;
		private boolean mVisible;
		private boolean mRendering;
		private long mFirstFrameTime;
		private int mFrames;
		private final Runnable mDrawFrame = new Runnable() {
			@Override
			public void run() {
				// Passes null for the GL10, unlike a GLSurfaceView, which hands onDrawFrame the GL
				// object of its render thread.
				mRenderer.onDrawFrame(null);
				mHandler.postAtTime(this, mFirstFrameTime + ++mFrames * 1000L / mRenderer.getFrameRate());
			}
		};

		/**
		 * The contexts and the multisampling flag serve a GL configuration, which this stand-in
		 * does not make.
		 */
		public WallpaperEngine(Context context, SharedPreferences preferences, Context baseContext,
				RajawaliRenderer renderer, boolean multisampling) {
			mRenderer = renderer;
			renderer.preferences = preferences;
			renderer.mWallpaperEngine = this;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mHasSurface = true;
			updateRendering();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			if (mRendering) mRenderer.onSurfaceChanged(null, width, height);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mRenderer.onVisibilityChanged(visible);
			mVisible = visible;
			updateRendering();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			mHasSurface = false;
			updateRendering();
			mRenderer.onSurfaceDestroyed();
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			mRenderer.onTouchEvent(event);
		}

		/**
		 * Starts the frames, after a new surface as a GL view's resume gives, while visible with a
		 * surface, and stops them otherwise.
		 */
		private void updateRendering() {
			if (mVisible && mHasSurface && !mRendering) {
				mRendering = true;
				// The GL and config arguments are null here, where a GLSurfaceView's render thread
				// passes the renderer its GL10 and the EGLConfig it chose.
				mRenderer.onSurfaceCreated(null, null);
				final Rect frame = getSurfaceHolder().getSurfaceFrame();
				mRenderer.onSurfaceChanged(null, frame.width(), frame.height());
				mFirstFrameTime = SystemClock.uptimeMillis();
				mFrames = 0;
				mHandler.post(mDrawFrame);
			} else if (mRendering && !(mVisible && mHasSurface)) {
				mRendering = false;
				mHandler.removeCallbacks(mDrawFrame);
			}
		}
	}
}
