// Stand-in for the Rajawali 3D engine, written from this project's calls: a shader program and
// its textures.
package rajawali.materials;

import android.opengl.GLES20;

import java.util.ArrayList;

public abstract class AMaterial {
	private final String mVertexShader;
	private final String mFragmentShader;
	protected int mProgram;
	private final ArrayList<TextureInfo> mTextureInfoList = new ArrayList<TextureInfo>();

	protected AMaterial(String vertexShader, String fragmentShader) {
		mVertexShader = vertexShader;
		mFragmentShader = fragmentShader;
	}

	public void setShaders(String vertexShader, String fragmentShader) {
		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, vertexShader));
		GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
		GLES20.glLinkProgram(mProgram);
	}

	/**
	 * No compile or link status is checked in this stub, unlike Rajawali, which checks both and
	 * reports a failed shader or program.
	 */
	private static int loadShader(int type, String source) {
		final int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	public int getUniformLocation(String name) {
		return GLES20.glGetUniformLocation(mProgram, name);
	}

	/**
	 * Binds the program, which is made on first use, once a GL surface exists, and the textures.
	 */
	public void useProgram() {
		if (mProgram == 0) setShaders(mVertexShader, mFragmentShader);
		GLES20.glUseProgram(mProgram);
		for (int i = 0; i < mTextureInfoList.size(); i++) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureInfoList.get(i).getTextureId());
		}
	}

	/**
	 * The two flags concern a GL upload, which this stand-in does not do.
	 */
	public void addTexture(TextureInfo textureInfo, boolean isExistingTexture, boolean reload) {
		mTextureInfoList.add(textureInfo);
	}

	public ArrayList<TextureInfo> getTextureInfoList() {
		return mTextureInfoList;
	}
}
