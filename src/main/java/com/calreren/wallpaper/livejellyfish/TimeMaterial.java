/*
 * Colours a textured surface with a gradient that shifts over time. The gradient is computed per
 * vertex from the texture coordinates and a per-instance time, then scaled in the fragment shader
 * by the square root of the texture's red channel. The time value is uploaded in useProgram.
 */
package com.calreren.wallpaper.livejellyfish;

import android.opengl.GLES20;

import rajawali.materials.SimpleMaterial;

public class TimeMaterial extends SimpleMaterial {
	//Time
	protected int timeLocation;
	/**
	 * Per instance, and changed only through setTime; it reaches the GPU on the next useProgram.
	 */
	protected float time;
	
	/**
	 * The vertex shader builds vColor after setting vTextureCoord. Red is 0.2 + 0.2*sin(10x +
	 * 0.01t) and green is 0.2 + 0.2*cos(y + 0.01t), both in 0..0.4. Blue is y*0.5 and alpha is 1.
	 * The fragment shader scales all four channels by sqrt(red): a red of 0.25 halves the colour,
	 * alpha included.
	 */
	public TimeMaterial() {
		super(
				"uniform mat4 uMVPMatrix;\n"
				+ "uniform float uTime;\n"
				+ "attribute vec4 aPosition;\n"
				+ "attribute vec2 aTextureCoord;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "varying vec4 vColor;\n"
				+ "void main() {\n"
				+ "\tgl_Position = uMVPMatrix * aPosition;\n"
				+ "\tvTextureCoord = aTextureCoord;\n"
				+ "\tvColor = vec4(0.2 + 0.2 * sin(vTextureCoord.x * 10.0 + uTime * 0.01), "
				+ "\t0.2 + 0.2 * cos(vTextureCoord.y + uTime * 0.01), "
				+ "\tvTextureCoord.y * 0.5, "
				+ "\t1.0);\n"
				+ "}\n",
				"precision mediump float;\n"
				+ "uniform sampler2D uDiffuseTexture;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "varying vec4 vColor;\n"
				+ "void main() {\n"
				+ "   vec4 utilityColor = texture2D(uDiffuseTexture, vTextureCoord);\n"
				+ "\tgl_FragColor = vColor * sqrt(utilityColor.r);\n"
				+ "}\n"
				);
	}
	
	public void setTime(float time) {
		this.time = time;
	}
	
	@Override
	public void setShaders(String vertex, String fragment) {
		super.setShaders(vertex, fragment);
		// Fetched after linking so that useProgram has a valid location.
		timeLocation = getUniformLocation("uTime");
	}
	@Override
	public void useProgram() {
		super.useProgram();
		// Sent after super.useProgram so that it goes to this material's bound program.
		GLES20.glUniform1f(timeLocation, time);
	}
}
