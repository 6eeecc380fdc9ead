// Stand-in for the Rajawali 3D engine, written from this project's calls: finds the object under
// a screen point by casting a ray from the camera, where the engine reads a colour buffer.
package rajawali.util;

import java.util.ArrayList;
import java.util.List;

import rajawali.BaseObject3D;
import rajawali.Camera3D;
import rajawali.math.MathUtil;
import rajawali.math.Number3D;
import rajawali.renderer.RajawaliRenderer;

public class ObjectColorPicker {
	private final RajawaliRenderer mRenderer;
	private final List<BaseObject3D> mObjects = new ArrayList<BaseObject3D>();
	private OnObjectPickedListener mListener;

	public ObjectColorPicker(RajawaliRenderer renderer) {
		mRenderer = renderer;
	}

	public void setOnObjectPickedListener(OnObjectPickedListener listener) {
		mListener = listener;
	}

	public void registerObject(BaseObject3D object) {
		mObjects.add(object);
		object.setPickingColor(0xFF000000 | mObjects.size());
	}

	/**
	 * Hands the listener the nearest visible registered object whose mesh's bounding sphere, scaled
	 * and placed, the ray through the point meets; nothing where it meets none.
	 */
	public void getObjectAt(float x, float y) {
		final Camera3D camera = mRenderer.getCamera();
		final Number3D eye = camera.getPosition();
		final Number3D forward = normalize(camera.getLookAt().add(eye.multiply(-1)));
		final Number3D right = normalize(cross(forward, new Number3D(0, 1, 0)));
		final Number3D up = cross(right, forward);
		final float width = mRenderer.getViewportWidth();
		final float height = mRenderer.getViewportHeight();
		final float halfHeight = MathUtil.tan((float) Math.toRadians(camera.getFieldOfView() / 2));
		final Number3D ray = normalize(forward
				.add(right.multiply((2 * x / width - 1) * halfHeight * width / height))
				.add(up.multiply((1 - 2 * y / height) * halfHeight)));
		BaseObject3D nearest = null;
		float nearestDistance = Float.MAX_VALUE;
		for (BaseObject3D object : mObjects) {
			if (!object.isVisible()) continue;
			final Number3D toCentre = object.getPosition().add(eye.multiply(-1));
			final float along = toCentre.dot(ray);
			final float radius = boundingRadius(object);
			if (along > 0 && along < nearestDistance
					&& toCentre.dot(toCentre) - along * along <= radius * radius) {
				nearest = object;
				nearestDistance = along;
			}
		}
		if (nearest != null && mListener != null) mListener.onObjectPicked(nearest);
	}

	private static float boundingRadius(BaseObject3D object) {
		final float[] vertices = object.getGeometry().getVertices();
		float radius = 0;
		for (int i = 0; i + 2 < vertices.length; i += 3) {
			radius = Math.max(radius, new Number3D(vertices[i], vertices[i + 1], vertices[i + 2]).length());
		}
		final Number3D scale = object.getScale();
		return radius * Math.max(Math.abs(scale.x), Math.max(Math.abs(scale.y), Math.abs(scale.z)));
	}

	private static Number3D normalize(Number3D vector) {
		return vector.multiply(1 / vector.length());
	}

	private static Number3D cross(Number3D a, Number3D b) {
		return new Number3D(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}
}
