// Stand-in for the Rajawali 3D engine, written from this project's calls: the scene, camera and
// frame loop of a GL renderer. It steps the animations and uses each visible child's material;
// drawing the meshes is left out.
package rajawali.renderer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.Camera3D;
import rajawali.animation.Animation3D;
import rajawali.materials.TextureManager;

/**
 * Builds the scene once on the first surface, tracks the viewport size, and on each frame steps
 * every running animation, then clears to the background colour and binds each visible child's
 * material program.
 */
public abstract class RajawaliRenderer implements GLSurfaceView.Renderer {
	public Context mContext;
	public SharedPreferences preferences;
	public WallpaperService.Engine mWallpaperEngine;
	protected Camera3D mCamera = new Camera3D();
	protected TextureManager mTextureManager = new TextureManager();
	private final List<BaseObject3D> mChildren = new ArrayList<BaseObject3D>();
	private int mFrameRate = 60;
	private int mBackgroundColor;
	private int mViewportWidth;
	private int mViewportHeight;
	private boolean mSceneInitialized;

	public RajawaliRenderer(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * This stub only stores the rate; nothing here paces frames by it, whereas the engine
	 * schedules rendering at this rate.
	 */
	public void setFrameRate(int frameRate) {
		mFrameRate = frameRate;
	}

	public int getFrameRate() {
		return mFrameRate;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public Camera3D getCamera() {
		return mCamera;
	}

	public int getViewportWidth() {
		return mViewportWidth;
	}

	public int getViewportHeight() {
		return mViewportHeight;
	}

	public void addChild(BaseObject3D child) {
		mChildren.add(child);
	}

	public boolean removeChild(BaseObject3D child) {
		return mChildren.remove(child);
	}

	/**
	 * Builds the scene, once, on the first surface.
	 */
	public abstract void initScene();

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (!mSceneInitialized) {
			mSceneInitialized = true;
			initScene();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mViewportWidth = width;
		mViewportHeight = height;
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		Animation3D.updateAll(SystemClock.uptimeMillis());
		GLES20.glClearColor(Color.red(mBackgroundColor) / 255f, Color.green(mBackgroundColor) / 255f,
				Color.blue(mBackgroundColor) / 255f, Color.alpha(mBackgroundColor) / 255f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		for (BaseObject3D child : mChildren) {
			if (child.isVisible()) child.getMaterial().useProgram();
		}
	}

	public void onSurfaceDestroyed() {
	}

	public void onVisibilityChanged(boolean visible) {
	}

	public void onTouchEvent(MotionEvent event) {
	}
}
