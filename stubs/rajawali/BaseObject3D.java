// Stand-in for the Rajawali 3D engine, written from this project's calls: an object of the scene,
// a mesh with its transform, material and render flags. Nothing is drawn here.
package rajawali;

import rajawali.materials.AMaterial;
import rajawali.materials.TextureInfo;
import rajawali.math.Number3D;
import rajawali.math.Quaternion;

public class BaseObject3D implements Cloneable {
	private final SerializedObject3D mGeometry;
	// Transforms are replaced, never changed in place, so a clone may share them.
	private Number3D mPosition = new Number3D(0, 0, 0);
	private Quaternion mOrientation = new Quaternion(1, 0, 0, 0);
	private Number3D mScale = new Number3D(1, 1, 1);
	private AMaterial mMaterial;
	private boolean mVisible = true;
	private int mPickingColor;

	// Render flags, kept for a GL renderer
	protected boolean mTransparent;
	protected boolean mDoubleSided;
	protected boolean mRenderChildrenAsBatch;
	protected boolean mBlendingEnabled;
	protected boolean mDepthMaskEnabled = true;
	protected int mBlendFuncSFactor;
	protected int mBlendFuncDFactor;

	public BaseObject3D(SerializedObject3D geometry) {
		// This stub only keeps the mesh, unlike Rajawali, whose constructor builds the object's
		// geometry buffers from the mesh's arrays.
		mGeometry = geometry;
	}

	public SerializedObject3D getGeometry() {
		return mGeometry;
	}

	public void setPosition(float x, float y, float z) {
		mPosition = new Number3D(x, y, z);
	}

	public void setPosition(Number3D position) {
		setPosition(position.x, position.y, position.z);
	}

	public Number3D getPosition() {
		return mPosition;
	}

	public float getX() {
		return mPosition.x;
	}

	public float getY() {
		return mPosition.y;
	}

	public float getZ() {
		return mPosition.z;
	}

	public void setZ(float z) {
		setPosition(mPosition.x, mPosition.y, z);
	}

	/**
	 * Euler angles in degrees: the object turns about z, then x, then y.
	 */
	public void setRotation(float x, float y, float z) {
		mOrientation = Quaternion.fromAngleAxis(y, new Number3D(0, 1, 0))
				.multiply(Quaternion.fromAngleAxis(x, new Number3D(1, 0, 0)))
				.multiply(Quaternion.fromAngleAxis(z, new Number3D(0, 0, 1)));
	}

	public void setOrientation(Quaternion orientation) {
		mOrientation = orientation;
	}

	public Quaternion getOrientation() {
		return mOrientation;
	}

	public void setScale(float x, float y, float z) {
		mScale = new Number3D(x, y, z);
	}

	public Number3D getScale() {
		return mScale;
	}

	/**
	 * Column-major: scale, then rotation, then translation.
	 */
	public float[] getModelMatrix() {
		final Number3D[] axes = {mOrientation.multiply(new Number3D(mScale.x, 0, 0)),
				mOrientation.multiply(new Number3D(0, mScale.y, 0)),
				mOrientation.multiply(new Number3D(0, 0, mScale.z)), mPosition};
		final float[] matrix = new float[16];
		for (int i = 0; i < 4; i++) {
			matrix[i * 4] = axes[i].x;
			matrix[i * 4 + 1] = axes[i].y;
			matrix[i * 4 + 2] = axes[i].z;
		}
		matrix[15] = 1;
		return matrix;
	}

	public void setMaterial(AMaterial material) {
		mMaterial = material;
	}

	public AMaterial getMaterial() {
		return mMaterial;
	}

	public void addTexture(TextureInfo textureInfo) {
		mMaterial.addTexture(textureInfo, false, false);
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setPickingColor(int pickingColor) {
		mPickingColor = pickingColor;
	}

	public int getPickingColor() {
		return mPickingColor;
	}

	public void setTransparent(boolean transparent) {
		mTransparent = transparent;
	}

	public void setDoubleSided(boolean doubleSided) {
		mDoubleSided = doubleSided;
	}

	public void setRenderChildrenAsBatch(boolean renderChildrenAsBatch) {
		mRenderChildrenAsBatch = renderChildrenAsBatch;
	}

	public void setBlendingEnabled(boolean blendingEnabled) {
		mBlendingEnabled = blendingEnabled;
	}

	public void setBlendFunc(int sFactor, int dFactor) {
		mBlendFuncSFactor = sFactor;
		mBlendFuncDFactor = dFactor;
	}

	public void setDepthMaskEnabled(boolean depthMaskEnabled) {
		mDepthMaskEnabled = depthMaskEnabled;
	}

	/**
	 * The copy shares the mesh and takes the transform, material and flags.
	 */
	@Override
	public BaseObject3D clone() {
		try {
			return (BaseObject3D) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
