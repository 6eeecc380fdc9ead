// Stand-in for the Rajawali 3D engine, written from this project's calls: a GL texture name and
// the bitmap it was made from.
package rajawali.materials;

import android.graphics.Bitmap;

public class TextureInfo {
	private final int mTextureId;
	private final Bitmap mTexture;

	public TextureInfo(int textureId, Bitmap texture) {
		mTextureId = textureId;
		mTexture = texture;
	}

	public int getTextureId() {
		return mTextureId;
	}

	public Bitmap getTexture() {
		return mTexture;
	}
}
