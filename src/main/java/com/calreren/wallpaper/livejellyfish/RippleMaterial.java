/*
 * Draws a rippling, tinted surface by sampling one texture at three horizontal offsets. A time
 * value that all instances share sets how far the offsets move.
 */
package com.calreren.wallpaper.livejellyfish;

import android.opengl.GLES20;

import rajawali.materials.SimpleMaterial;

public class RippleMaterial extends SimpleMaterial {
		//Time
		protected int timeLocation;
		/**
		 * Static, so a single setTime call drives every RippleMaterial instance.
		 */
		protected static float time;
		
		/**
		 * One coordinate shifts x by 0.25*sin(0.005*t). The other is 2x minus the shifted value,
		 * which is x shifted the opposite way. When the sine is 1, they sample at x+0.25 and
		 * x-0.25. Colour is a fixed tint times red from one sample and green from the other, and
		 * alpha comes from blue at the unshifted coordinate.
		 */
		public RippleMaterial() {
			super(
					"uniform mat4 uMVPMatrix;\n"
					+ "uniform float uTime;\n"
					+ "attribute vec4 aPosition;\n"
					+ "attribute vec2 aTextureCoord;\n"
					+ "varying vec2 vTextureCoord;\n"
					+ "varying vec2 vTextureCoord01;\n"
					+ "varying vec2 vTextureCoord02;\n"
					+ "void main() {\n"
					+ "\tgl_Position = uMVPMatrix * aPosition;\n"
					+ "\tvTextureCoord = aTextureCoord;\n"
					+ "\tvTextureCoord01 = vec2(aTextureCoord.x + 0.25 * sin(uTime * 0.005), aTextureCoord.y);\n"
					+ "\tvTextureCoord02 = vec2(aTextureCoord.x * 2.0 - vTextureCoord01.x, aTextureCoord.y);\n"
					+ "}\n",
					"precision mediump float;\n"
					+ "uniform sampler2D uDiffuseTexture;\n"
					+ "varying vec2 vTextureCoord;\n"
					+ "varying vec2 vTextureCoord01;\n"
					+ "varying vec2 vTextureCoord02;\n"
					+ "void main() {\n"
					+ "   vec4 utilityColorR = texture2D(uDiffuseTexture, vTextureCoord01);\n"
					+ "   vec4 utilityColorG = texture2D(uDiffuseTexture, vTextureCoord02);\n"
					+ "   vec4 utilityColorB = texture2D(uDiffuseTexture, vTextureCoord);\n"
					+ "\tgl_FragColor.rgb = vec3(0.6, 0.8, 1.0) * utilityColorR.r * utilityColorG.g;\n"
					+ "\tgl_FragColor.a = utilityColorB.b;\n"
					+ "}\n"
					);
		}
		
		public static void setTime(float time) {
			// This method is static as well, so it writes the shared value without needing an
			// instance.
			RippleMaterial.time = time;
		}
		
		@Override
		public void setShaders(String vertex, String fragment) {
			super.setShaders(vertex, fragment);
			timeLocation = getUniformLocation("uTime");
		}
		@Override
		public void useProgram() {
			super.useProgram();
			// The current shared time is uploaded each time the program is bound.
			GLES20.glUniform1f(timeLocation, time);
		}
}
