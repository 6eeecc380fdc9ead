/*
 * Renders a deforming, glowing mesh whose shape, glow and fog fade are driven by a time value and
 * two colours. Both are held per instance and uploaded as uniforms in useProgram. The vertex
 * shader moves vertices over time and computes a fog factor from clip-space depth. The fragment
 * shader adds glow to a base colour and fades alpha toward zero with fog.
 */
package com.calreren.wallpaper.livejellyfish;

import android.opengl.GLES20;

import rajawali.materials.AAdvancedMaterial;

public class GlowMaterial extends AAdvancedMaterial {
	//Time
	protected int timeLocation;
	/**
	 * Per-instance time, unlike RippleMaterial's shared static one. Each GlowMaterial needs its
	 * own setTime call.
	 */
	protected float time;
	//Colour
	protected int glowColorLocation;
	protected int diffuseColorLocation;
	/**
	 * The defaults last until setColors overwrites them in place.
	 */
	protected float[] glowColor = new float[]{0.6f, 0.8f, 0.9f};
	protected float[] diffuseColor = new float[]{0.2f, 0.6f, 0.8f};
	
	/**
	 * In the vertex shader, x and z are scaled by 1.4 plus a sine sway. The sway is weighted by
	 * clamp(-0.6*y, 0, 1), so vertices with y >= 0 stay at exactly 1.4, and sway is full from y =
	 * -1.67 down. At y = -1 the weight is 0.6, so the scale runs from 0.8 to 2.0. Height pulses by
	 * up to 15%. Fog is 0 up to depth z of about 22, reaches 1 at about 29, and drives alpha to 0
	 * at full fog.
	 */
	public GlowMaterial() {
		super(
				"uniform mat4 uMVPMatrix;\n"
				+ "uniform mat3 uNMatrix;\n"
				+ "uniform mat4 uMMatrix;\n"
				+ "uniform float uTime;\n"
				+ "attribute vec4 aPosition;\n"
				+ "attribute vec2 aTextureCoord;\n"
				+ "attribute vec3 aNormal;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "varying vec3 vNormal;\n"
				+ "varying vec3 vEyeVec;\n"
				+ "varying float vFogDensity;\n"
				+ "void main() {\n"
				+ "\tvec4 vPosition = aPosition;\n"
				+ "\tvPosition.xz = (aPosition * (1.4 + sin(uTime * 0.08 + aPosition.y * 2.0) * clamp(aPosition.y * (-0.6), 0.0, 1.0))).xz;\n"
				+ "\tvPosition.y = aPosition.y - aPosition.y * sin(uTime * 0.08) * 0.15;\n"
				+ "\tgl_Position = uMVPMatrix * vPosition;\n"
				+ "\tvTextureCoord = aTextureCoord;\n"
				+ "\tvEyeVec = vec3(0.0, 0.0, -20.0) - normalize(vec3(uMMatrix*aPosition));\n"
				+ "\tvNormal = normalize(uNMatrix * aNormal);\n"
				+ "\tvFogDensity = pow(clamp(gl_Position.z * 0.143 - 3.143, 0.0, 1.0), 0.33);\n"
				+ "}\n",
				"precision mediump float;\n"
				+ "uniform sampler2D uDiffuseTexture;\n"
				+ "uniform vec3 uGlowColor;\n"
				+ "uniform vec3 uDiffuseColor;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "varying vec3 vNormal;\n"
				+ "varying vec3 vEyeVec;\n"
				+ "varying float vFogDensity;\n"
				+ "void main() {\n"
				+ "   vec4 utilityColor = texture2D(uDiffuseTexture, vTextureCoord);\n"
				+ "\tgl_FragColor.rgb = uDiffuseColor.rgb + uGlowColor.rgb * utilityColor.b;\n"
				+ "\tgl_FragColor.a = mix(utilityColor.g - utilityColor.g * pow(clamp(dot(vEyeVec, vNormal) * 0.1, 0.0, 0.8), 2.0) + utilityColor.b, "
				+ "0.0, vFogDensity);\n"
				+ "}\n"
				);
	}
	
	/**
	 * The value is stored only and reaches the shader on the next useProgram.
	 */
	public void setTime(float time) {
		this.time = time;
	}
	/**
	 * Copies the first three elements into this material's own arrays, so later changes to the
	 * caller's arrays have no effect. Both arguments need a length of at least 3.
	 */
	public void setColors(float[] diffuseColor, float[] glowColor) {
		this.diffuseColor[0] = diffuseColor[0];
		this.diffuseColor[1] = diffuseColor[1];
		this.diffuseColor[2] = diffuseColor[2];
		this.glowColor[0] = glowColor[0];
		this.glowColor[1] = glowColor[1];
		this.glowColor[2] = glowColor[2];
	}
	
	@Override
	public void setShaders(String vertex, String fragment) {
		super.setShaders(vertex, fragment);
		glowColorLocation = getUniformLocation("uGlowColor");
		diffuseColorLocation = getUniformLocation("uDiffuseColor");
		// All three locations depend on the linked program, so they are fetched here rather than
		// in the constructor.
		timeLocation = getUniformLocation("uTime");
	}
	@Override
	public void useProgram() {
		super.useProgram();
		// Runs after super.useProgram so that the uniforms land on this material's bound program.
		GLES20.glUniform3fv(glowColorLocation, 1, glowColor, 0);
		GLES20.glUniform3fv(diffuseColorLocation, 1, diffuseColor, 0);
		GLES20.glUniform1f(timeLocation, time);
	}
}
