/*
 * Draws textured geometry in one flat tint that every instance shares. The tint is a static RGB
 * array held in the 0..1 range. The fragment shader multiplies the tint by the texture's red
 * channel and takes alpha from the texture's blue channel. setColor changes the tint for all
 * instances at once, and the new value reaches the GPU on the next useProgram.
 */
package com.calreren.wallpaper.livejellyfish;

import android.graphics.Color;
import android.opengl.GLES20;

import rajawali.materials.SimpleMaterial;

public class ColorMaterial extends SimpleMaterial {
	//Color
	protected int colorLocation;
	/**
	 * Static, so one setColor call recolours every ColorMaterial, including ones built earlier.
	 */
	protected static final float[] color = new float[] { 0.8f, 0.8f, 0.8f };
	
	public ColorMaterial() {
		super(
				"uniform mat4 uMVPMatrix;\n"
				+ "attribute vec4 aPosition;\n"
				+ "attribute vec2 aTextureCoord;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "void main() {\n"
				+ "\tgl_Position = uMVPMatrix * aPosition;\n"
				+ "\tvTextureCoord = aTextureCoord;\n" + 
				"}\n",
				"precision mediump float;\n"
				+ "uniform sampler2D uDiffuseTexture;\n"
				+ "uniform vec3 uDiffuseColor;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "void main() {\n"
				+ "   vec4 utilityColor = texture2D(uDiffuseTexture, vTextureCoord);\n"
				+ "\tgl_FragColor.rgb = uDiffuseColor.rgb * utilityColor.r;\n"
				+ "\tgl_FragColor.a = utilityColor.b;\n"
				+ "}\n"
				);
	}

	@Override
	public void setShaders(String vertex, String fragment) {
		super.setShaders(vertex, fragment);
		// The location is looked up after the program is linked, so useProgram can upload the tint
		// to it later.
		colorLocation = getUniformLocation("uDiffuseColor");	
	}
	@Override
	public void useProgram() {
		super.useProgram();

		// glUniform writes to the program that is currently bound, which is why this runs after
		// super.useProgram.
		GLES20.glUniform3fv(colorLocation, 1, color, 0);
	}
	public static void setColor(int color) {
		// Each channel of a packed ARGB int is scaled to 0..1. For example, 0xFF66EBF7 gives red
		// 102/255 = 0.4, and alpha is dropped.
		ColorMaterial.color[0] = Color.red(color) / 255f;
		ColorMaterial.color[1] = Color.green(color) / 255f;
		ColorMaterial.color[2] = Color.blue(color) / 255f;
	}
}
