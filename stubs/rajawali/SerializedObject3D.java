// Stand-in for the Rajawali 3D engine, written from this project's calls: a mesh as stored in
// res/raw (vertex x, y, z; normal x, y, z; texture u, v; triangle indices).
package rajawali;

import java.io.Serializable;

public class SerializedObject3D implements Serializable {
	private static final long serialVersionUID = 1L;

	private final float[] mVertices;
	private final float[] mNormals;
	private final float[] mTextureCoords;
	private final int[] mIndices;

	public SerializedObject3D(float[] vertices, float[] normals, float[] textureCoords, int[] indices) {
		mVertices = vertices;
		mNormals = normals;
		mTextureCoords = textureCoords;
		mIndices = indices;
	}

	/**
	 * Only the vertices have a getter in this stub, unlike Rajawali, whose class also returns the
	 * normals, texture coordinates, colours and indices.
	 */
	public float[] getVertices() {
		return mVertices;
	}
}
