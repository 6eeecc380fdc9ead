/*
 * Renders an animated wallpaper scene of up to six jellyfish over a textured backdrop and an
 * optional light shaft. Each jellyfish is a clone of one serialized mesh and has its own tail
 * mesh. initScene builds every object, material and first sway animation. Each frame, onDrawFrame
 * advances a shared frame counter and passes it to the materials. When a jelly's sway or spin done
 * flag is set, onDrawFrame asks checkJellyState whether to keep rotating, re-place the jelly, or
 * flip it. It also pushes visible jellies' model matrices into per-jelly histories that are handed
 * to the tail materials. Touches reach onObjectPicked through the color picker, and the surface
 * and visibility callbacks cancel animations and recycle bitmaps.
 */
package com.calreren.wallpaper.livejellyfish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.SerializedObject3D;
import rajawali.animation.Animation3D;
import rajawali.animation.Animation3DListener;
import rajawali.animation.RotateAnimation3D;
import rajawali.math.MathUtil;
import rajawali.math.Number3D;
import rajawali.renderer.RajawaliRenderer;
import rajawali.util.ObjectColorPicker;
import rajawali.util.OnObjectPickedListener;

/**
 * Index 0 to 5 in every per-jelly array (done flags, swim steps, picked flags, reveal frames, move
 * choices) stands for One to Six in the named fields.
 */
public class JellyfishRenderer extends RajawaliRenderer implements OnObjectPickedListener {
	
	BaseObject3D jellyOne;
	BaseObject3D jellyTwo;
	BaseObject3D jellyThree;
	BaseObject3D jellyFour;
	BaseObject3D jellyFive;
	BaseObject3D jellySix;
	
	/**
	 * Mesh the six jellies are cloned from. It is itself added to the scene, but it is parked at
	 * (1000, 1000, 0), far outside the view extent.
	 */
	private BaseObject3D jellyTemplate;
	private BaseObject3D tailOne;
	private BaseObject3D tailTwo;
	private BaseObject3D tailThree;
	private BaseObject3D tailFour;
	private BaseObject3D tailFive;
	private BaseObject3D tailSix;
	private BaseObject3D backdrop;

	/**
	 * Built from the same mesh resource as the backdrop. It is added to the scene only by
	 * applyLeftTheme, applyRightTheme and applyCenterTheme.
	 */
	BaseObject3D lightShaft;
	
	/**
	 * Physical screen size in inches, used for the aspect ratio in getViewExtent and for
	 * jellyOne's first y position.
	 */
	private float screenWidthInches;
	private float screenHeightInches;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Scratch depth written by randomizeJellyPlacement. Each case that reads it first draws a new
	 * value in [0, 3).
	 */
	private float randomDepth;
	
	/**
	 * Recomputed every frame and used only for the glow of picked jellies.
	 */
	private float pulse;
	
	private ObjectColorPicker colorPicker;
	
	private ThemeChangeListener preferenceListener;
	
	private Bitmap topTexture;
	Bitmap backUlTexture;
	Bitmap backUTexture;
	Bitmap backMTexture;
	Bitmap backBTexture;
	private Bitmap lightShaftTexture;
	
	/**
	 * Current theme colors, replaced by applyColorTheme and null until it runs. With the animated
	 * theme, the elements of colorA are overwritten in place every frame.
	 */
	float[] colorA;
	float[] colorB;
	
	/**
	 * Frames drawn since initScene reset it. It drives material time, tail reveal, alternating
	 * history updates and the pulse.
	 */
	private int frameCount;
	
	/**
	 * Current animations per jelly. Sway and spin get fresh instances each time one finishes. The
	 * flip fields stay null until a jelly first needs flipping.
	 */
	private RotateAnimation3D jellyOneSpin;
	private RotateAnimation3D jellyOneSway;
	private RotateAnimation3D jellyOneFlip;
	private RotateAnimation3D jellyTwoSpin;
	private RotateAnimation3D jellyTwoSway;
	private RotateAnimation3D jellyTwoFlip;
	private RotateAnimation3D jellyThreeSpin;
	private RotateAnimation3D jellyThreeSway;
	private RotateAnimation3D jellyThreeFlip;
	private RotateAnimation3D jellyFourSpin;
	private RotateAnimation3D jellyFourSway;
	private RotateAnimation3D jellyFourFlip;
	private RotateAnimation3D jellyFiveSpin;
	private RotateAnimation3D jellyFiveSway;
	private RotateAnimation3D jellyFiveFlip;
	private RotateAnimation3D jellySixSpin;
	private RotateAnimation3D jellySixSway;
	private RotateAnimation3D jellySixFlip;
	
	/**
	 * One sway and one spin listener per jelly, each built with this renderer. Flip animations are
	 * given the spin listener, so a flip reports through the same listener as a spin.
	 */
	private Animation3DListener jellyOneSwayListener;
	private Animation3DListener jellyOneSpinListener;
	private Animation3DListener jellyTwoSwayListener;
	private Animation3DListener jellyTwoSpinListener;
	private Animation3DListener jellyThreeSwayListener;
	private Animation3DListener jellyThreeSpinListener;
	private Animation3DListener jellyFourSwayListener;
	private Animation3DListener jellyFourSpinListener;
	private Animation3DListener jellyFiveSwayListener;
	private Animation3DListener jellyFiveSpinListener;
	private Animation3DListener jellySixSwayListener;
	private Animation3DListener jellySixSpinListener;
	
	/**
	 * Raw lists of boxed floats holding 256 values once initScene fills them. recordMatrix keeps
	 * that size by removing one element for each insertion.
	 */
	private List matrixHistoryOne = new ArrayList();
	private List matrixHistoryTwo = new ArrayList();
	private List matrixHistoryThree = new ArrayList();
	private List matrixHistoryFour = new ArrayList();
	private List matrixHistoryFive = new ArrayList();
	private List matrixHistorySix = new ArrayList();
	
	/**
	 * One material per jelly and per tail, so each can take its own time offset, opacity, colors
	 * and move queue.
	 */
	private GlowMaterial jellyMaterialOne = new GlowMaterial();
	private GlowMaterial jellyMaterialTwo = new GlowMaterial();
	private GlowMaterial jellyMaterialThree = new GlowMaterial();
	private GlowMaterial jellyMaterialFour = new GlowMaterial();
	private GlowMaterial jellyMaterialFive = new GlowMaterial();
	private GlowMaterial jellyMaterialSix = new GlowMaterial();
	private LiveJellyfishMaterial tailMaterialOne = new LiveJellyfishMaterial();
	private LiveJellyfishMaterial tailMaterialTwo = new LiveJellyfishMaterial();
	private LiveJellyfishMaterial tailMaterialThree = new LiveJellyfishMaterial();
	private LiveJellyfishMaterial tailMaterialFour = new LiveJellyfishMaterial();
	private LiveJellyfishMaterial tailMaterialFive = new LiveJellyfishMaterial();
	private LiveJellyfishMaterial tailMaterialSix = new LiveJellyfishMaterial();
	private ColorMaterial backdropMaterial = new ColorMaterial();
	private RippleMaterial lightShaftMaterial = new RippleMaterial();
	private TimeMaterial shimmerMaterial = new TimeMaterial();
	
	/**
	 * Per-jelly step sizes. onObjectPicked raises them to 0.021 and 0.0175, and resetPickedJelly
	 * puts both back to 0.01.
	 */
	float[] spinSwimSteps = new float[]{0.01f, 0.01f, 0.01f, 0.01f, 0.01f, 0.01f};
	float[] swaySwimSteps = new float[]{0.01f, 0.01f, 0.01f, 0.01f, 0.01f, 0.01f};
	
	/**
	 * Number of jelly and tail pairs that updateJellyCount puts in the scene, taken in order from
	 * One. A value outside 1 to 6 adds none.
	 */
	int jellyCount = 4;
	
	/**
	 * Set by onObjectPicked and cleared by resetPickedJelly. While a flag is set, onDrawFrame
	 * replaces that jelly's second color with the pulse color.
	 */
	private boolean[] pickedFlags = new boolean[6];
	private boolean animatedTheme = false;
	
	private Random random = new Random();
	
	/**
	 * Read and cleared in onDrawFrame. For each jelly the sway flag is tested before the spin
	 * flag.
	 */
	boolean[] swayDoneFlags = new boolean[6];
	boolean[] spinDoneFlags = new boolean[6];
	
	/**
	 * Frame at which a tail's opacity returns to 1. onDrawFrame tests for equality, so the value
	 * must lie ahead of frameCount. Every assignment sets it 40 frames ahead, about two thirds of
	 * a second at 60 fps.
	 */
	private int[] tailRevealFrame = new int[]{40,40,40,40,40,40};
	/**
	 * Result of the last checkJellyState call per jelly: 0, 1 or 2.
	 */
	private int[] lastMoveChoice = new int[6];
	
	final DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * getContext() is safe here because Java runs field initializers after the super constructor
	 * has stored the context.
	 */
	private WindowManager windowManager =
			(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
	
	/**
	 * Requests 60 frames per second. All scene construction waits for initScene.
	 */
	public JellyfishRenderer(Context context) {
		super(context);
		this.setFrameRate(60);
	}
	
	@Override
	public void initScene() {
		
        // The camera sits 20 units behind the origin and looks along +z. getViewExtent assumes
        // that 20-unit distance, so moving the camera needs a matching change there.
        mCamera.setPosition(0,0,-20);
        mCamera.setLookAt(0, 0, 0);
		mCamera.setFieldOfView(30);
		
		// A transparent clear color lets the additively blended backdrop supply the visible
		// background.
		setBackgroundColor(Color.TRANSPARENT);
		
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		
		// Pixels divided by dots per inch gives inches. For example, 1080 px at 480 xdpi is 2.25
		// in.
		screenWidthInches = screenWidth/metrics.xdpi;
		screenHeightInches = screenHeight/metrics.ydpi;
		
        // Touches are resolved to objects through this picker, which reports back through
        // onObjectPicked.
        colorPicker = new ObjectColorPicker(this);
        colorPicker.setOnObjectPickedListener(this);
        
        // If loading fails, the exception is printed and not rethrown, and the mesh field is not
        // assigned.
        try{
			ObjectInputStream s = new ObjectInputStream(mContext.getResources().openRawResource(R.raw.jellytop_ser));
			SerializedObject3D serializedMesh = (SerializedObject3D) s.readObject();
			s.close();
			
			jellyTemplate = new BaseObject3D(serializedMesh);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// The same decoded bitmap is also uploaded for tailMaterialOne below.
		topTexture = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.top_tex);
		jellyMaterialOne.addTexture(mTextureManager.addTexture(topTexture), false, true);
		
		// Template settings are set before cloning, so the clones are made from a transparent,
		// single-sided mesh.
		jellyTemplate.setMaterial(jellyMaterialOne);
		jellyTemplate.setTransparent(true);
		jellyTemplate.setDoubleSided(false);
		jellyTemplate.setPosition(1000, 1000, 0);
		jellyTemplate.setRenderChildrenAsBatch(true);
		addChild(jellyTemplate);
		
		// jellyOne starts just below the screen. The other clones stay at (1000, 1000, 0), which
		// checkJellyState treats as outside the view, so the end of their first sway re-places
		// them with randomizeJellyPlacement.
		jellyOne = jellyTemplate.clone();
		jellyOne.setMaterial(jellyMaterialOne);
		// x is in [0, 3). y is one unit below minus the screen height in inches, so a 4 in tall
		// screen gives y = -5.
		jellyOne.setPosition((float)(Math.random()*3), -screenHeightInches - 1, 0);
		
		jellyTwo = jellyTemplate.clone();
		jellyTwo.setMaterial(jellyMaterialTwo);
		jellyTwo.setPosition(1000, 1000, 0);
		
		jellyThree = jellyTemplate.clone();
		jellyThree.setMaterial(jellyMaterialThree);
		jellyThree.setPosition(1000, 1000, 0);
		
		jellyFour = jellyTemplate.clone();
		jellyFour.setMaterial(jellyMaterialFour);
		jellyFour.setPosition(1000, 1000, 0);
		
		jellyFive = jellyTemplate.clone();
		jellyFive.setMaterial(jellyMaterialFive);
		jellyFive.setPosition(1000, 1000, 0);
		
		jellySix = jellyTemplate.clone();
		jellySix.setMaterial(jellyMaterialSix);
		jellySix.setPosition(1000, 1000, 0);
		
		// The tail mesh is loaded the same way as the jelly mesh, with the same
		// printed-and-swallowed failure.
		try{
			ObjectInputStream s = new ObjectInputStream(mContext.getResources().openRawResource(R.raw.jellytail_ser));
			SerializedObject3D serializedMesh = (SerializedObject3D) s.readObject();
			s.close();
			
			tailOne = new BaseObject3D(serializedMesh);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		tailMaterialOne.addTexture(mTextureManager.addTexture(topTexture), false, true);
		tailOne.setMaterial(tailMaterialOne);
		tailOne.setTransparent(true);
		tailOne.setDoubleSided(true);
		tailOne.setPosition(0, 0, 0);
		tailOne.setRenderChildrenAsBatch(true);
        
		// Tails Two to Six are clones of tailOne, each with its own material so that opacity and
		// move queue are per tail.
		tailTwo = tailOne.clone();
        tailTwo.setMaterial(tailMaterialTwo);
        tailTwo.setDoubleSided(true);
        
        tailThree = tailOne.clone();
        tailThree.setMaterial(tailMaterialThree);
        tailThree.setDoubleSided(true);
        
        tailFour = tailOne.clone();
        tailFour.setMaterial(tailMaterialFour);
        tailFour.setDoubleSided(true);
        
        tailFive = tailOne.clone();
        tailFive.setMaterial(tailMaterialFive);
        tailFive.setDoubleSided(true);
        
        tailSix = tailOne.clone();
        tailSix.setMaterial(tailMaterialSix);
        tailSix.setDoubleSided(true);
        
        // Runs only after all six jellies and all six tails exist, because it removes and adds
        // every one of them.
        updateJellyCount();
        
        // Tails stay invisible until their tailRevealFrame.
        tailMaterialOne.setOpacity(0.0f);
		tailMaterialTwo.setOpacity(0.0f);
		tailMaterialThree.setOpacity(0.0f);
		tailMaterialFour.setOpacity(0.0f);
		tailMaterialFive.setOpacity(0.0f);
		tailMaterialSix.setOpacity(0.0f);
		
		// All four backgrounds are decoded up front. Only the first is uploaded here, and
		// applyTheme uploads whichever one a theme chooses.
		backUlTexture = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back_ul_tex);
		backUTexture = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back_u_tex);
		backMTexture = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back_m_tex);
		backBTexture = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back_b_tex);
		
		try
		{
			ObjectInputStream s = new ObjectInputStream(mContext.getResources().openRawResource(R.raw.background_ser));
			SerializedObject3D serializedMesh = (SerializedObject3D) s.readObject();
			s.close();
			
			backdrop = new BaseObject3D(serializedMesh);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		// x is scaled by the pixel aspect ratio. A 1080x1920 screen gives 8.16 * 0.5625 = 4.59 by
		// 8.16.
		backdrop.setScale(8.16f*screenWidth/screenHeight, 8.16f, 1);
		backdrop.setMaterial(backdropMaterial);
		backdrop.addTexture(mTextureManager.addTexture(backUlTexture));
		backdrop.setPosition(0,0,-5);
		backdrop.setBlendingEnabled(true);
		// ONE, ONE blending adds the texture to what is already drawn. Turning the depth mask off
		// means the backdrop writes no depth, so it never hides objects drawn after it.
		backdrop.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
		backdrop.setDepthMaskEnabled(false);
		addChild(backdrop);
		
		lightShaftTexture = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lightshaft_tex);
		
		try
		{
			ObjectInputStream s = new ObjectInputStream(mContext.getResources().openRawResource(R.raw.background_ser));
			SerializedObject3D serializedMesh = (SerializedObject3D) s.readObject();
			s.close();
			
			lightShaft = new BaseObject3D(serializedMesh);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		lightShaftMaterial.addTexture(mTextureManager.addTexture(lightShaftTexture), false, true);
		lightShaft.setMaterial(lightShaftMaterial);
		lightShaft.setDepthMaskEnabled(false);
		lightShaft.setBlendingEnabled(true);
		// SRC_ALPHA, ONE adds the shaft texture weighted by its alpha, so transparent parts add
		// nothing.
		lightShaft.setBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		
		// Called once immediately with a null key, so the listener runs on the stored values
		// without waiting for a change.
		preferenceListener = new ThemeChangeListener(this);
		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
		preferenceListener.onSharedPreferenceChanged(preferences, null);
		
        // All six jellies are registered, including those updateJellyCount left out of the scene.
        colorPicker.registerObject(jellyOne);
        colorPicker.registerObject(jellyTwo);
        colorPicker.registerObject(jellyThree);
        colorPicker.registerObject(jellyFour);
        colorPicker.registerObject(jellyFive);
        colorPicker.registerObject(jellySix);
        
        jellyOneSpinListener = new AnimListenerL0(this);
        jellyOneSwayListener = new AnimListenerK0(this);
        jellyTwoSpinListener = new AnimListenerL1(this);
        jellyTwoSwayListener = new AnimListenerK1(this);
        jellyThreeSpinListener = new AnimListenerL2(this);
        jellyThreeSwayListener = new AnimListenerK2(this);
        jellyFourSpinListener = new AnimListenerL3(this);
        jellyFourSwayListener = new AnimListenerK3(this);
        jellyFiveSpinListener = new AnimListenerL4(this);
        jellyFiveSwayListener = new AnimListenerK4(this);
        jellySixSpinListener = new AnimListenerL5(this);
        jellySixSwayListener = new AnimListenerK5(this);
        
        // Spin animations are built from the start even though a sway runs first. This way the
        // spin fields are never null when onDrawFrame cancels them.
        jellyOneSway = createSwayAnimation(jellyOne, jellyOneSwayListener);
        jellyTwoSway = createSwayAnimation(jellyTwo, jellyTwoSwayListener);
        jellyThreeSway = createSwayAnimation(jellyThree, jellyThreeSwayListener);
        jellyFourSway = createSwayAnimation(jellyFour, jellyFourSwayListener);
        jellyFiveSway = createSwayAnimation(jellyFive, jellyFiveSwayListener);
        jellySixSway = createSwayAnimation(jellySix, jellySixSwayListener);
        
        jellyOneSpin = createSpinAnimation(jellyOne, jellyOneSpinListener);
        jellyTwoSpin = createSpinAnimation(jellyTwo, jellyTwoSpinListener);
		jellyThreeSpin = createSpinAnimation(jellyThree, jellyThreeSpinListener);
		jellyFourSpin = createSpinAnimation(jellyFour, jellyFourSpinListener);
		jellyFiveSpin = createSpinAnimation(jellyFive, jellyFiveSpinListener);
		jellySixSpin = createSpinAnimation(jellySix, jellySixSpinListener);
		
        // Resets the counter that tailRevealFrame's initial value of 40 is measured against.
        frameCount = 0;
        
        // 16 model matrices per history, read by the tail shaders
        for (int i=0;i<256;i++) {
        	// Zero-filled so that recordMatrix always has a last element to remove. Tails read
        	// zeros until a jelly has been recorded 16 times.
        	matrixHistoryOne.add(0.0f);
        	matrixHistoryTwo.add(0.0f);
        	matrixHistoryThree.add(0.0f);
        	matrixHistoryFour.add(0.0f);
        	matrixHistoryFive.add(0.0f);
        	matrixHistorySix.add(0.0f);
        }
        
        // Only jellyOne starts at once. The others start 2, 6, 10, 14 and 18 s later, so the
        // jellies arrive one by one.
        jellyOneSway.start();
        jellyTwoSway.setDelay(2000);
        jellyTwoSway.start();
        jellyThreeSway.setDelay(6000);
		jellyThreeSway.start();
		
		jellyFourSway.setDelay(10000);
        jellyFourSway.start();
        jellyFiveSway.setDelay(14000);
		jellyFiveSway.start();
        jellySixSway.setDelay(18000);
		jellySixSway.start();
	}
	
	@Override
	public void onDrawFrame(GL10 glUnused) {
		
        // The scene is drawn first, then this frame's state changes are applied.
        super.onDrawFrame(glUnused);
        
        frameCount++;
        
        // Offsets of 10 frames per jelly keep the materials from animating in step.
        jellyMaterialOne.setTime(frameCount);
        jellyMaterialTwo.setTime(frameCount+10);
        jellyMaterialThree.setTime(frameCount+20);
        jellyMaterialFour.setTime(frameCount+30);
        jellyMaterialFive.setTime(frameCount+40);
        jellyMaterialSix.setTime(frameCount+50);
        tailMaterialOne.setTime(frameCount);
        tailMaterialTwo.setTime(frameCount+10);
        tailMaterialThree.setTime(frameCount+20);
        tailMaterialFour.setTime(frameCount+30);
        tailMaterialFive.setTime(frameCount+40);
        tailMaterialSix.setTime(frameCount+50);
        
		// Set through the class rather than an instance, so the time is shared.
		RippleMaterial.setTime(frameCount);
		
		// Equality rather than >= means each reveal fires once, on the exact frame.
		if (frameCount == tailRevealFrame[0]) tailMaterialOne.setOpacity(1.0f);
		if (frameCount == tailRevealFrame[1]) tailMaterialTwo.setOpacity(1.0f);
		if (frameCount == tailRevealFrame[2]) tailMaterialThree.setOpacity(1.0f);
		if (frameCount == tailRevealFrame[3]) tailMaterialFour.setOpacity(1.0f);
		if (frameCount == tailRevealFrame[4]) tailMaterialFive.setOpacity(1.0f);
		if (frameCount == tailRevealFrame[5]) tailMaterialSix.setOpacity(1.0f);
			
		// swayDoneFlags is checked before spinDoneFlags, so if both are set the spin case waits for
		// the next frame. Each flag is cleared before acting, so one set causes one move.
		if (swayDoneFlags[0]) {
			swayDoneFlags[0] = false;
			jellyOneSway.cancel();
			lastMoveChoice[0] = checkJellyState(jellyOne, 0);
			switch (lastMoveChoice[0]) {
			// Still in view and upright, so a spin about z follows. Sways and spins alternate this
			// way.
			case 0:
				jellyOneSpin = createSpinAnimation(jellyOne, jellyOneSpinListener);
				jellyOneSpin.start();
				break;
			case 1:
				// For a re-placed jelly the tail stays hidden until tailRevealFrame, and the sway
				// restarts after 2.4 s.
				tailMaterialOne.setOpacity(0.0f);
				jellyOneSway = createSwayAnimation(jellyOne, jellyOneSwayListener);
				jellyOneSway.setDelay(2400);
				jellyOneSway.start();
				break;
			// Upside down, so a 4 s half turn replaces the next move.
			case 2:
				jellyOneFlip = createFlipAnimation(jellyOne, jellyOneSpinListener);
				jellyOneFlip.start();
			}
		} else if (spinDoneFlags[0]) {
			spinDoneFlags[0] = false;
			// jellyOneFlip is null until the first flip is created, hence the null check.
			jellyOneSpin.cancel();
			if (jellyOneFlip != null) jellyOneFlip.cancel();
			lastMoveChoice[0] = checkJellyState(jellyOne, 0);
			switch (lastMoveChoice[0]) {
			// After a spin, a sway follows, which closes the alternation.
			case 0:
				jellyOneSway = createSwayAnimation(jellyOne, jellyOneSwayListener);
				jellyOneSway.start();
				break;
			case 1:
				tailMaterialOne.setOpacity(0.0f);
				jellyOneSway = createSwayAnimation(jellyOne, jellyOneSwayListener);
				jellyOneSway.setDelay(2400);
				jellyOneSway.start();
				break;
			case 2:
				jellyOneFlip = createFlipAnimation(jellyOne, jellyOneSpinListener);
				jellyOneFlip.start();
			}
		}
		
		// The same sequence repeats for jellies Two to Six, each with its own index and fields.
		if (swayDoneFlags[1]) {
			swayDoneFlags[1] = false;
			jellyTwoSway.cancel();
			lastMoveChoice[1] = checkJellyState(jellyTwo, 1);
			switch (lastMoveChoice[1]) {
			case 0:
				jellyTwoSpin = createSpinAnimation(jellyTwo, jellyTwoSpinListener);
				jellyTwoSpin.start();
				break;
			case 1:
				tailMaterialTwo.setOpacity(0.0f);
				jellyTwoSway = createSwayAnimation(jellyTwo, jellyTwoSwayListener);
				jellyTwoSway.setDelay(2400);
				jellyTwoSway.start();
				break;
			case 2:
				jellyTwoFlip = createFlipAnimation(jellyTwo, jellyTwoSpinListener);
				jellyTwoFlip.start();
			}
		} else if (spinDoneFlags[1]) {
			spinDoneFlags[1] = false;
			jellyTwoSpin.cancel();
			if (jellyTwoFlip != null) jellyTwoFlip.cancel();
			lastMoveChoice[1] = checkJellyState(jellyTwo, 1);
			switch (lastMoveChoice[1]) {
			case 0:
				jellyTwoSway = createSwayAnimation(jellyTwo, jellyTwoSwayListener);
				jellyTwoSway.start();
				break;
			case 1:
				tailMaterialTwo.setOpacity(0.0f);
				jellyTwoSway = createSwayAnimation(jellyTwo, jellyTwoSwayListener);
				jellyTwoSway.setDelay(2400);
				jellyTwoSway.start();
				break;
			case 2:
				jellyTwoFlip = createFlipAnimation(jellyTwo, jellyTwoSpinListener);
				jellyTwoFlip.start();
			}
		}
		
		if (swayDoneFlags[2]) {
			swayDoneFlags[2] = false;
			jellyThreeSway.cancel();
			lastMoveChoice[2] = checkJellyState(jellyThree, 2);
			switch (lastMoveChoice[2]) {
			case 0:
				jellyThreeSpin = createSpinAnimation(jellyThree, jellyThreeSpinListener);
				jellyThreeSpin.start();
				break;
			case 1:
				tailMaterialThree.setOpacity(0.0f);
				jellyThreeSway = createSwayAnimation(jellyThree, jellyThreeSwayListener);
				jellyThreeSway.setDelay(2400);
				jellyThreeSway.start();
				break;
			case 2:
				jellyThreeFlip = createFlipAnimation(jellyThree, jellyThreeSpinListener);
				jellyThreeFlip.start();
			}
		} else if (spinDoneFlags[2]) {
			spinDoneFlags[2] = false;
			jellyThreeSpin.cancel();
			if (jellyThreeFlip != null) jellyThreeFlip.cancel();
			lastMoveChoice[2] = checkJellyState(jellyThree, 2);
			switch (lastMoveChoice[2]) {
			case 0:
				jellyThreeSway = createSwayAnimation(jellyThree, jellyThreeSwayListener);
				jellyThreeSway.start();
				break;
			case 1:
				tailMaterialThree.setOpacity(0.0f);
				jellyThreeSway = createSwayAnimation(jellyThree, jellyThreeSwayListener);
				jellyThreeSway.setDelay(2400);
				jellyThreeSway.start();
				break;
			case 2:
				jellyThreeFlip = createFlipAnimation(jellyThree, jellyThreeSpinListener);
				jellyThreeFlip.start();
			}
		}
		
		if (swayDoneFlags[3]) {
			swayDoneFlags[3] = false;
			jellyFourSway.cancel();
			lastMoveChoice[3] = checkJellyState(jellyFour, 3);
			switch (lastMoveChoice[3]) {
			case 0:
				jellyFourSpin = createSpinAnimation(jellyFour, jellyFourSpinListener);
				jellyFourSpin.start();
				break;
			case 1:
				tailMaterialFour.setOpacity(0.0f);
				jellyFourSway = createSwayAnimation(jellyFour, jellyFourSwayListener);
				jellyFourSway.setDelay(2400);
				jellyFourSway.start();
				break;
			case 2:
				jellyFourFlip = createFlipAnimation(jellyFour, jellyFourSpinListener);
				jellyFourFlip.start();
			}
		} else if (spinDoneFlags[3]) {
			spinDoneFlags[3] = false;
			jellyFourSpin.cancel();
			if (jellyFourFlip != null) jellyFourFlip.cancel();
			lastMoveChoice[3] = checkJellyState(jellyFour, 3);
			switch (lastMoveChoice[3]) {
			case 0:
				jellyFourSway = createSwayAnimation(jellyFour, jellyFourSwayListener);
				jellyFourSway.start();
				break;
			case 1:
				tailMaterialFour.setOpacity(0.0f);
				jellyFourSway = createSwayAnimation(jellyFour, jellyFourSwayListener);
				jellyFourSway.setDelay(2400);
				jellyFourSway.start();
				break;
			case 2:
				jellyFourFlip = createFlipAnimation(jellyFour, jellyFourSpinListener);
				jellyFourFlip.start();
			}
		}
		
		if (swayDoneFlags[4]) {
			swayDoneFlags[4] = false;
			jellyFiveSway.cancel();
			lastMoveChoice[4] = checkJellyState(jellyFive, 4);
			switch (lastMoveChoice[4]) {
			case 0:
				jellyFiveSpin = createSpinAnimation(jellyFive, jellyFiveSpinListener);
				jellyFiveSpin.start();
				break;
			case 1:
				tailMaterialFive.setOpacity(0.0f);
				jellyFiveSway = createSwayAnimation(jellyFive, jellyFiveSwayListener);
				jellyFiveSway.setDelay(2400);
				jellyFiveSway.start();
				break;
			case 2:
				jellyFiveFlip = createFlipAnimation(jellyFive, jellyFiveSpinListener);
				jellyFiveFlip.start();
			}
		} else if (spinDoneFlags[4]) {
			spinDoneFlags[4] = false;
			jellyFiveSpin.cancel();
			if (jellyFiveFlip != null) jellyFiveFlip.cancel();
			lastMoveChoice[4] = checkJellyState(jellyFive, 4);
			switch (lastMoveChoice[4]) {
			case 0:
				jellyFiveSway = createSwayAnimation(jellyFive, jellyFiveSwayListener);
				jellyFiveSway.start();
				break;
			case 1:
				tailMaterialFive.setOpacity(0.0f);
				jellyFiveSway = createSwayAnimation(jellyFive, jellyFiveSwayListener);
				jellyFiveSway.setDelay(2400);
				jellyFiveSway.start();
				break;
			case 2:
				jellyFiveFlip = createFlipAnimation(jellyFive, jellyFiveSpinListener);
				jellyFiveFlip.start();
			}
		}
		
		if (swayDoneFlags[5]) {
			swayDoneFlags[5] = false;
			jellySixSway.cancel();
			lastMoveChoice[5] = checkJellyState(jellySix, 5);
			switch (lastMoveChoice[5]) {
			case 0:
				jellySixSpin = createSpinAnimation(jellySix, jellySixSpinListener);
				jellySixSpin.start();
				break;
			case 1:
				tailMaterialSix.setOpacity(0.0f);
				jellySixSway = createSwayAnimation(jellySix, jellySixSwayListener);
				jellySixSway.setDelay(2400);
				jellySixSway.start();
				break;
			case 2:
				jellySixFlip = createFlipAnimation(jellySix, jellySixSpinListener);
				jellySixFlip.start();
			}
		} else if (spinDoneFlags[5]) {
			spinDoneFlags[5] = false;
			jellySixSpin.cancel();
			if (jellySixFlip != null) jellySixFlip.cancel();
			lastMoveChoice[5] = checkJellyState(jellySix, 5);
			switch (lastMoveChoice[5]) {
			case 0:
				jellySixSway = createSwayAnimation(jellySix, jellySixSwayListener);
				jellySixSway.start();
				break;
			case 1:
				tailMaterialSix.setOpacity(0.0f);
				jellySixSway = createSwayAnimation(jellySix, jellySixSwayListener);
				jellySixSway.setDelay(2400);
				jellySixSway.start();
				break;
			case 2:
				jellySixFlip = createFlipAnimation(jellySix, jellySixSpinListener);
				jellySixFlip.start();
			}
		}
	
		// Histories are updated alternately, half of them on even frames and half on odd frames
		if (frameCount % 2 == 0) {
        	
			recordMatrix(matrixHistoryOne, jellyOne);
			recordMatrix(matrixHistoryTwo, jellyTwo);
			recordMatrix(matrixHistorySix, jellySix);

        } else {
        	
        	recordMatrix(matrixHistoryThree, jellyThree);
			recordMatrix(matrixHistoryFour, jellyFour);
			recordMatrix(matrixHistoryFive, jellyFive);

        }
		
		// Every tail gets its queue every frame, including on frames where its history did not
		// change.
		tailMaterialOne.setMoveQueue(matrixHistoryOne);
		tailMaterialTwo.setMoveQueue(matrixHistoryTwo);
		tailMaterialThree.setMoveQueue(matrixHistoryThree);
		tailMaterialFour.setMoveQueue(matrixHistoryFour);
		tailMaterialFive.setMoveQueue(matrixHistoryFive);
		tailMaterialSix.setMoveQueue(matrixHistorySix);
		
		// Cycles the theme color over time. At frame 0 colorA is (0.5, 0.6, 0.3). colorA[0] then
		// stays in [0.3, 0.7] and colorA[2] in [0.1, 0.5].
		if (animatedTheme) {
			shimmerMaterial.setTime(frameCount);
			colorA[0] = 0.5f+0.2f*(float)Math.sin(0.01*frameCount);
			colorA[1] = 0.4f+0.2f*(float)Math.cos(0.02*frameCount);
			colorA[2] = 0.8f - colorA[0];
			jellyMaterialOne.setColors(colorA, colorB);
			jellyMaterialTwo.setColors(colorA, colorB);
			jellyMaterialThree.setColors(colorA, colorB);
			jellyMaterialFour.setColors(colorA, colorB);
			jellyMaterialFive.setColors(colorA, colorB);
			jellyMaterialSix.setColors(colorA, colorB);
			LiveJellyfishMaterial.setBaseColor(colorA);
		}
		
		// sin(0.1 * frame) repeats about every 62.8 frames, roughly 1 s at 60 fps. The negative
		// half is clamped, so the glow is dark half the time.
		pulse = Math.max((float)Math.sin(0.1f*frameCount), 0);
		
		// Runs after the animated-theme block, so the pulse color overrides the theme's second
		// color on picked jellies.
		if (pickedFlags[0]) {
			jellyMaterialOne.setColors(colorA, new float[]{pulse,pulse*0.8f,pulse*0.2f});
		}
		if (pickedFlags[1]) {
			jellyMaterialTwo.setColors(colorA, new float[]{pulse,pulse*0.8f,pulse*0.2f});
		}
		if (pickedFlags[2]) {
			jellyMaterialThree.setColors(colorA, new float[]{pulse,pulse*0.8f,pulse*0.2f});
		}
		if (pickedFlags[3]) {
			jellyMaterialFour.setColors(colorA, new float[]{pulse,pulse*0.8f,pulse*0.2f});
		}
		if (pickedFlags[4]) {
			jellyMaterialFive.setColors(colorA, new float[]{pulse,pulse*0.8f,pulse*0.2f});
		}
		if (pickedFlags[5]) {
			jellyMaterialSix.setColors(colorA, new float[]{pulse,pulse*0.8f,pulse*0.2f});
		}
		
	} 

	@Override
	public void onObjectPicked(BaseObject3D picked) {
		if (picked.getPickingColor() == jellyOne.getPickingColor()) {
			spinSwimSteps[0] = 0.021f;
			swaySwimSteps[0] = 0.0175f;
			pickedFlags[0] = true;
		} else if (picked.getPickingColor() == jellyTwo.getPickingColor()) {
			spinSwimSteps[1] = 0.021f;
			swaySwimSteps[1] = 0.0175f;
			pickedFlags[1] = true;
		} else if (picked.getPickingColor() == jellyThree.getPickingColor()) {
			spinSwimSteps[2] = 0.021f;
			swaySwimSteps[2] = 0.0175f;
			pickedFlags[2] = true;
		} else if (picked.getPickingColor() == jellyFour.getPickingColor()) {
			spinSwimSteps[3] = 0.021f;
			swaySwimSteps[3] = 0.0175f;
			pickedFlags[3] = true;
		} else if (picked.getPickingColor() == jellyFive.getPickingColor()) {
			spinSwimSteps[4] = 0.021f;
			swaySwimSteps[4] = 0.0175f;
			pickedFlags[4] = true;
		} else if (picked.getPickingColor() == jellySix.getPickingColor()) {
			spinSwimSteps[5] = 0.021f;
			swaySwimSteps[5] = 0.0175f;
			pickedFlags[5] = true;
		}
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        
		super.onSurfaceCreated(gl, config);
		
		windowManager.getDefaultDisplay().getMetrics(metrics);
		
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenWidthInches = screenWidth/metrics.xdpi;
		screenHeightInches = screenHeight/metrics.ydpi;
		backdrop.setScale(8.16f*screenWidth/screenHeight, 8.16f, 1);
		
		// theme_listPref goes through Integer.parseInt, which throws NumberFormatException on
		// non-numeric text. Theme 1 and unknown values leave the shaft where it was.
		if (preferences.getBoolean("checkbox_useTheme_Pref", true)) {
			switch (Integer.parseInt(preferences.getString("theme_listPref", "1"))) {	
			case 2:
				this.placeLightRayCenter();
				break;
			case 3:
				this.placeLightRayLeft();
				break;
			case 4:
				this.placeLightRayRight();
				break;
			}
		} else {
			// This numbering differs from the theme list: 2 is right and 3 is left, while in the
			// theme list 3 is left and 4 is right.
			this.placeLightRay(Integer.parseInt(preferences.getString("light_ray_Pref", "1")));
		}
		
		// In landscape, a field of view of 21 shrinks getViewExtent by about 0.185 / 0.268, and
		// the backdrop and shaft move to z = 1.
		if (screenWidth > screenHeight) {
			mCamera.setFieldOfView(21);
			backdrop.setPosition(0,0,1);
			lightShaft.setZ(1);
		} else {
			mCamera.setFieldOfView(30);
			backdrop.setPosition(0,0,-5);
			lightShaft.setZ(-5);
		}
		
		// Restarts each jelly's current sway, since onVisibilityChanged and onSurfaceDestroyed
		// cancel every animation.
		jellyOneSway.start();
		jellyTwoSway.start();
		jellyThreeSway.start();
		jellyFourSway.start();
		jellyFiveSway.start();
		jellySixSway.start();
		
		// Every tail's reveal frame moves 40 frames ahead of the current count.
		for (int i=0;i<6;i++) {
			tailRevealFrame[i] = frameCount+40;
		}
		
		// Re-decoded here because onSurfaceDestroyed and onVisibilityChanged recycle these bitmaps
		// and null the fields.
		backUlTexture = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back_ul_tex);
		backUTexture = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back_u_tex);
		backMTexture = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back_m_tex);
		backBTexture = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back_b_tex);
		lightShaftTexture = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lightshaft_tex);
		topTexture = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.top_tex);
     }
	
	@Override
	public void onSurfaceDestroyed() {
		
		super.onSurfaceDestroyed();
		
		cancelAnimations(jellyOneSpin, jellyOneSway, jellyOneFlip);
		cancelAnimations(jellyTwoSpin, jellyTwoSway, jellyTwoFlip);
		cancelAnimations(jellyThreeSpin, jellyThreeSway, jellyThreeFlip);
		cancelAnimations(jellyFourSpin, jellyFourSway, jellyFourFlip);
		cancelAnimations(jellyFiveSpin, jellyFiveSway, jellyFiveFlip);
		cancelAnimations(jellySixSpin, jellySixSway, jellySixFlip);
		
		if (backUlTexture != null) {
			backUlTexture.recycle();
			backUlTexture = null;
		}
		if (backUTexture != null) {
			backUTexture.recycle();
			backUTexture = null;
		}
		if (backMTexture != null) {
			backMTexture.recycle();
			backMTexture = null;
		}
		if (backBTexture != null) {
			backBTexture.recycle();
			backBTexture = null;
		}
		if (lightShaftTexture != null) {
			lightShaftTexture.recycle();
			lightShaftTexture = null;
		}
		if (topTexture != null) {
			topTexture.recycle();
			topTexture = null;
		}
		
		System.gc();
	}
	
	@Override
	public void onVisibilityChanged(boolean visible) {
		
		super.onVisibilityChanged(visible);
		
		cancelAnimations(jellyOneSpin, jellyOneSway, jellyOneFlip);
		cancelAnimations(jellyTwoSpin, jellyTwoSway, jellyTwoFlip);
		cancelAnimations(jellyThreeSpin, jellyThreeSway, jellyThreeFlip);
		cancelAnimations(jellyFourSpin, jellyFourSway, jellyFourFlip);
		cancelAnimations(jellyFiveSpin, jellyFiveSway, jellyFiveFlip);
		cancelAnimations(jellySixSpin, jellySixSway, jellySixFlip);
		
		if (!visible) {
			if (!mWallpaperEngine.isPreview()) {
				if (backUlTexture != null) {
					backUlTexture.recycle();
					backUlTexture = null;
				}
				if (backUTexture != null) {
					backUTexture.recycle();
					backUTexture = null;
				}
				if (backMTexture != null) {
					backMTexture.recycle();
					backMTexture = null;
				}
				if (backBTexture != null) {
					backBTexture.recycle();
					backBTexture = null;
				}
				if (lightShaftTexture != null) {
					lightShaftTexture.recycle();
					lightShaftTexture = null;
				}
				if (topTexture != null) {
					topTexture.recycle();
					topTexture = null;
				}
				System.gc();
			}
		}
	}
	
	/**
	 * Adds the shaft to the scene after positioning it, and likewise in applyRightTheme and
	 * applyCenterTheme.
	 */
	public void applyLeftTheme() {
		this.placeLightRayLeft();
		
		this.addChild(lightShaft);
	}
	
	public void applyRightTheme() {
		this.placeLightRayRight();
		
		this.addChild(lightShaft);
	}
	
	public void applyCenterTheme() {
		this.placeLightRayCenter();
		
		this.addChild(lightShaft);
	}
	
	/**
	 * 1 is center, 2 is right and 3 is left. Any other value leaves the shaft unchanged.
	 */
	public void placeLightRay(int lightRay) {
		
		switch (lightRay) {
		case 1:
			this.placeLightRayCenter();
			break;
		case 2:
			this.placeLightRayRight();
			break;
		case 3:
			this.placeLightRayLeft();
			break;
		}
	}
	
	/**
	 * x scale follows the pixel aspect ratio. 1080x1920 gives a scale of 6.75 by 14.
	 */
	public void placeLightRayCenter() {
		
		lightShaft.setScale(12.0f*screenWidth/screenHeight, 14.0f, 20f);
		lightShaft.setRotation(-50, 0, 10);
		lightShaft.setPosition(0, 2.0f,-5);
	}
	
	public void placeLightRayLeft() {
		
		lightShaft.setScale(13.0f*screenWidth/screenHeight, 13.0f, 20f);
		lightShaft.setRotation(-50, 0, -30);
		// The x offset also follows the aspect ratio. 1080x1920 gives 4.0 * 0.5625 = 2.25, and
		// placeLightRayRight uses -2.25.
		lightShaft.setPosition(4.0f*screenWidth/screenHeight, 2.1f,-5);
	}
	
	public void placeLightRayRight() {
		
		lightShaft.setScale(12.5f*screenWidth/screenHeight, 12.5f, 20f);
		lightShaft.setRotation(-50, -5, 30);
		lightShaft.setPosition(-4.0f*screenWidth/screenHeight, 2.3f,-5);
	}
	
	/**
	 * Themes 2 to 4 also place the light shaft and add it to the scene, while 1 and 5 to 7 leave
	 * it as it is. An unknown index changes nothing. Themes 6 and 7 share colors and texture.
	 */
	public void applyColorTheme(int themeIndex) {
		
		switch (themeIndex) {
		case 1:
			colorA = new float[]{0.2f, 0.6f, 0.8f};
			colorB = new float[]{0.6f, 0.8f, 0.9f};
			applyTheme(0x18478e, backUlTexture, colorA, colorB);
			break;
		case 2:
			this.applyCenterTheme();
			colorA = new float[]{0.45f, 0.2f, 0.7f};
			colorB = new float[]{0.9f, 0.6f, 0.8f};
			applyTheme(0x6e05d7, backUTexture, colorA, colorB);
			break;
		case 3:
			this.applyLeftTheme();
			colorA = new float[]{0.60f, 0.10f, 0.20f};
			colorB = new float[]{0.60f, 0.90f, 0.50f};
			applyTheme(0x980066, backMTexture, colorA, colorB);
			break;
		case 4:
			this.applyRightTheme();
			colorA = new float[]{0.2f, 0.8f, 0.7f};
			colorB = new float[]{0.6f, 0.8f, 0.9f};
			applyTheme(0x69b729, backUlTexture, colorA, colorB);
			break;
		case 5:
			colorA = new float[]{0.91f, 0.17f, 0.00f};
			colorB = new float[]{0.90f, 0.80f, 0.50f};
			applyTheme(0x0fa4ff, backBTexture, colorA, colorB);
			break;
	    case 6:
	    	colorA = new float[]{0.20f, 0.60f, 0.80f};
			colorB = new float[]{0.60f, 0.80f, 0.90f};
			applyTheme(0x000000, backMTexture, colorA, colorB);
			break;
	    case 7:
			colorA = new float[]{0.20f, 0.60f, 0.80f};
			colorB = new float[]{0.60f, 0.80f, 0.90f};
			applyTheme(0x000000, backMTexture, colorA, colorB);
			// Must follow applyTheme, because applyTheme resets the backdrop material and clears
			// animatedTheme.
			this.backdrop.setMaterial(shimmerMaterial);
			this.animatedTheme = true;
			break;
		}
		
	}
	
	/**
	 * The colors are given to every jelly material. setBaseColor and setColor are called on the
	 * classes, so they affect all tails and color materials.
	 */
	public void applyTheme(int backgroundColor, Bitmap texture, float[] colorA, float[] colorB) {
		
		this.backdrop.setMaterial(backdropMaterial);
		jellyMaterialOne.setColors(colorA, colorB);
		jellyMaterialTwo.setColors(colorA, colorB);
		jellyMaterialThree.setColors(colorA, colorB);
		jellyMaterialFour.setColors(colorA, colorB);
		jellyMaterialFive.setColors(colorA, colorB);
		jellyMaterialSix.setColors(colorA, colorB);
		
		LiveJellyfishMaterial.setBaseColor(colorA);
		ColorMaterial.setColor(backgroundColor);
		
		// The list is cleared first, so the backdrop material ends with only the new texture in
		// its list.
		this.backdropMaterial.getTextureInfoList().clear();
		this.backdropMaterial.addTexture(mTextureManager.addTexture(texture), false, true);
		
		this.animatedTheme = false;
	}
	
	/**
	 * The result is not returned but arrives through onObjectPicked, the listener registered in
	 * initScene.
	 */
	public void pickAt(float x, float y) {
		
	    colorPicker.getObjectAt(x, y);
	}
	
	@Override
	public void onTouchEvent(MotionEvent event) {
		
		// Only the initial touch-down picks. Moves and releases are ignored.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pickAt(event.getX(), event.getY());
		}
	}
	
	/**
	 * Hides and removes all twelve objects first, so a smaller count leaves nothing stale behind.
	 * Jellies beyond the count stay invisible, so recordMatrix skips them.
	 */
	public void updateJellyCount() {
		
		jellyOne.setVisible(false);
		jellyTwo.setVisible(false);
		jellyThree.setVisible(false);
		jellyFour.setVisible(false);
		jellyFive.setVisible(false);
		jellySix.setVisible(false);
		
		removeChild(jellyOne);
		removeChild(jellyTwo);
		removeChild(jellyThree);
		removeChild(jellyFour);
		removeChild(jellyFive);
		removeChild(jellySix);
		removeChild(tailOne);
		removeChild(tailTwo);
		removeChild(tailThree);
		removeChild(tailFour);
		removeChild(tailFive);
		removeChild(tailSix);
		
		switch (jellyCount) {
		case 1:
			addChild(jellyOne);
			addChild(tailOne);
			jellyOne.setVisible(true);
			break;
		case 2:
			addChild(jellyOne);
			addChild(tailOne);
			addChild(jellyTwo);
			addChild(tailTwo);
			jellyOne.setVisible(true);
			jellyTwo.setVisible(true);
			break;
		case 3:
			addChild(jellyOne);
			addChild(tailOne);
			addChild(jellyTwo);
			addChild(tailTwo);
			addChild(jellyThree);
			addChild(tailThree);
			jellyOne.setVisible(true);
			jellyTwo.setVisible(true);
			jellyThree.setVisible(true);
			break;
		case 4:
			addChild(jellyOne);
			addChild(tailOne);
			addChild(jellyTwo);
			addChild(tailTwo);
			addChild(jellyThree);
			addChild(tailThree);
			addChild(jellyFour);
			addChild(tailFour);
			jellyOne.setVisible(true);
			jellyTwo.setVisible(true);
			jellyThree.setVisible(true);
			jellyFour.setVisible(true);
			break;
		case 5:
			addChild(jellyOne);
			addChild(tailOne);
			addChild(jellyTwo);
			addChild(tailTwo);
			addChild(jellyThree);
			addChild(tailThree);
			addChild(jellyFour);
			addChild(tailFour);
			addChild(jellyFive);
			addChild(tailFive);
			jellyOne.setVisible(true);
			jellyTwo.setVisible(true);
			jellyThree.setVisible(true);
			jellyFour.setVisible(true);
			jellyFive.setVisible(true);
			break;
		case 6:
			addChild(jellyOne);
			addChild(tailOne);
			addChild(jellyTwo);
			addChild(tailTwo);
			addChild(jellyThree);
			addChild(tailThree);
			addChild(jellyFour);
			addChild(tailFour);
			addChild(jellyFive);
			addChild(tailFive);
			addChild(jellySix);
			addChild(tailSix);
			jellyOne.setVisible(true);
			jellyTwo.setVisible(true);
			jellyThree.setVisible(true);
			jellyFour.setVisible(true);
			jellyFive.setVisible(true);
			jellySix.setVisible(true);
			break;
		}
		
	}
	
	// Pushes the current model matrix to the front of the history and drops the oldest one
	private static void recordMatrix(List matrixHistory, BaseObject3D jelly) {
		
		// An invisible jelly's history is left frozen rather than filled.
		if (jelly.isVisible()) {
			float[] mat = jelly.getModelMatrix();
			// Inserting mat[15] down to mat[0] at the front leaves mat[0] to mat[15] in order at
			// indexes 0 to 15. Each insertion removes one element from the end, so the size stays
			// 256.
			for (int i=0;i<16;i++) {
				matrixHistory.add(0, mat[15-i]);
				matrixHistory.remove(matrixHistory.size()-1);
			}
		}
	}
	
	/**
	 * The angle about y is (random - 0.5) * 120, between -60 and 60, eased in and out over 2 s.
	 */
	private static RotateAnimation3D createSwayAnimation(BaseObject3D jelly, Animation3DListener anim3DListener) {
		
		RotateAnimation3D anim = new RotateAnimation3D(new Number3D(0,1,0), (float)((Math.random()-0.5)*120));
		
		anim.setDuration(2000);
		anim.setRepeatCount(0);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.addAnimationListener(anim3DListener);
		anim.setTransformable3D(jelly);
		
		return anim;
	}
	
	/**
	 * The angle about z lies between -75 and 75, with the same 2 s easing as the sway.
	 */
	private static RotateAnimation3D createSpinAnimation(BaseObject3D jelly, Animation3DListener anim3DListener) {
		
		RotateAnimation3D anim = new RotateAnimation3D(new Number3D(0,0,1), (float)((Math.random()-0.5)*150));
		
		anim.setDuration(2000);
		anim.setRepeatCount(0);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.addAnimationListener(anim3DListener);
		anim.setTransformable3D(jelly);
		
		return anim;
	}
	
	/**
	 * A fixed 180 about z over 4 s, with no interpolator set.
	 */
	private static RotateAnimation3D createFlipAnimation(BaseObject3D jelly, Animation3DListener anim3DListener) {
		
		RotateAnimation3D anim = new RotateAnimation3D(new Number3D(0,0,1), 180);
		
		anim.setDuration(4000);
		anim.setRepeatCount(0);
		anim.setAnimationListener(anim3DListener);
		anim.setTransformable3D(jelly);
		
		return anim;
    }
	
	/**
	 * random.nextInt(4) yields 0 to 3. Case 0 sets z = 10.45, just inside checkJellyState's 10.5
	 * limit. Cases 1 to 3 pick a depth in [0, 3) and place the jelly exactly one unit past the
	 * bottom or a side edge. Because that test is strict, the jelly is not re-placed again at
	 * once. For example, at z = 0 with portrait FOV 30, case 1 gives y = -6.36.
	 */
	private void randomizeJellyPlacement(BaseObject3D jelly) {
		
		switch (random.nextInt(4)) {		
		case 0: 
			jelly.setPosition(((float)Math.random()-0.5f)*getViewExtent(10.5f).x, -(float)Math.random()*0.5f*getViewExtent(10.5f).y, 10.45f);
			jelly.setRotation(60, 1, 5);
			break;
		case 1:
			randomDepth = 3.0f*(float)Math.random();
			jelly.setPosition(((float)Math.random()-0.5f)*1.5f*getViewExtent(randomDepth).x, -getViewExtent(randomDepth).y - 1.0f, randomDepth);
			jelly.setRotation(1, 1, 1);
			break;
		case 2: 
			randomDepth = 3.0f*(float)Math.random();
			jelly.setPosition(getViewExtent(randomDepth).x + 1, ((float)Math.random()-0.5f)*1.5f*getViewExtent(randomDepth).y, randomDepth);
			jelly.setRotation(1, 1, 20+(float)Math.random()*60);
			break;
		case 3:
			randomDepth = 3.0f*(float)Math.random();
			jelly.setPosition(-getViewExtent(randomDepth).x - 1.0f, ((float)Math.random()-0.5f)*1.5f*getViewExtent(randomDepth).y, randomDepth);
			jelly.setRotation(1, 1, -20-(float)Math.random()*60);
			break;
		default:
			randomDepth = 3.0f*(float)Math.random();
			jelly.setPosition(((float)Math.random()-0.5f)*1.5f*getViewExtent(randomDepth).x, -getViewExtent(randomDepth).y - 1.0f, randomDepth);
			jelly.setRotation(1, 1, 1);
			break;
		}
	}
	
	/**
	 * Out of range means z above 10.5, or x or y more than one unit beyond the view extent at the
	 * jelly's own depth. Re-placing also clears picking and delays the tail reveal.
	 */
	private int checkJellyState(BaseObject3D jelly, int index) {
		
		int returnInt = 0; //0=keeps moving; 1=left the view and was placed anew; 2=upside down, flip it
		
		if ((jelly.getZ() > 10.5f)
				||  (jelly.getY() < (-getViewExtent(jelly.getZ()).y - 1.0f))
        		|| (jelly.getY() > (getViewExtent(jelly.getZ()).y + 1.0f))
        		|| (jelly.getX() < (-getViewExtent(jelly.getZ()).x - 1.0f))
        		|| (jelly.getX() > (getViewExtent(jelly.getZ()).x + 1.0f))) {
        	
			resetPickedJelly(index);
			randomizeJellyPlacement(jelly);
			tailRevealFrame[index] = frameCount+40;
			returnInt = 1;
			
        } else {
        	
        	// The flip test applies only at depths below 0.01. A positive dot product means the
        	// jelly's rotated up axis points toward -z, the camera side.
        	if (jelly.getZ() < 0.01f) {
        		Number3D axis = jelly.getOrientation().multiply(new Number3D(0,1,0));
        		double flipDot = axis.dot(new Number3D(0,0,-1));
        		if (flipDot > 0) {
        			returnInt = 2;	
        		}	
        	}
        }
        
		return returnInt;
    }
	
	/**
	 * Called only from checkJellyState, when a jelly is re-placed.
	 */
	private void resetPickedJelly(int index) {
		
		// Only a picked jelly is reset: default swim steps, and the current theme colors are
		// restored.
		if (pickedFlags[index]) {
			pickedFlags[index] = false;
			spinSwimSteps[index] = 0.01f;
			swaySwimSteps[index] = 0.01f;
			switch (index) {
			case 0:
				jellyMaterialOne.setColors(colorA, colorB);
				break;
			case 1:
				jellyMaterialTwo.setColors(colorA, colorB);
				break;
			case 2:
				jellyMaterialThree.setColors(colorA, colorB);
				break;
			case 3:
				jellyMaterialFour.setColors(colorA, colorB);
				break;
			case 4:
				jellyMaterialFive.setColors(colorA, colorB);
				break;
			case 5:
				jellyMaterialSix.setColors(colorA, colorB);
				break;
			}
		}
	}
	
	/**
	 * Rotates local up by the orientation, mirrors x, normalizes, and scales by distance. With
	 * identity orientation the jelly moves +distance along y.
	 */
	static void moveAlongOrientation (BaseObject3D jelly, float distance) {
		
		Number3D dir = jelly.getOrientation().multiply(new Number3D(0,1,0));
		dir.x = -dir.x;
		
		jelly.setPosition(jelly.getPosition().add(dir.multiply(distance/dir.length())));
	}
	
	/**
	 * Each argument may be null, since the flip fields stay null until a first flip.
	 */
	private static void cancelAnimations(Animation3D anim, Animation3D anim2, Animation3D anim3) {
		
		if (anim != null) anim.cancel();
		if (anim2 != null) anim2.cancel();
		if (anim3 != null) anim3.cancel();
	}
	
	// Half extent of the visible area at depth z, seen from the camera 20 units away
	private Number3D getViewExtent(float z) {
		
		// fov / 360 * PI is half the field of view in radians. With FOV 30, tan(15°) = 0.268,
		// which gives a half height of 5.36 at z = 0 and 8.17 at z = 10.5.
		float halfHeight = MathUtil.tan(mCamera.getFieldOfView() / 360 * (float) Math.PI)*(20 + z);
		
		// Half width is the half height times the physical aspect screenWidthInches /
		// screenHeightInches.
		// For example, 1080x1920 at equal x and y dpi gives 0.5625, so the half width is about
		// 3.01 at z = 0.
		return new Number3D(halfHeight*screenWidthInches/screenHeightInches, halfHeight, z);	
	}
}
