// Stand-in for the Rajawali 3D engine, written from this project's calls.
package rajawali.materials;

import android.graphics.Bitmap;
import android.opengl.GLES20;

public class TextureManager {
	public TextureInfo addTexture(Bitmap texture) {
		final int[] textureIds = new int[1];
		// This stub only reserves a texture name and never uploads the bitmap, unlike Rajawali,
		// which binds the texture and loads the bitmap into it.
		GLES20.glGenTextures(1, textureIds, 0);
		return new TextureInfo(textureIds[0], texture);
	}
}
