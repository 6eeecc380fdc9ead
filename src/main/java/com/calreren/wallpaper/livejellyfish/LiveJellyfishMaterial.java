/*
 * Jellyfish material that bends a mesh in six bands along the texture v coordinate, moving each
 * band by one of six 4x4 matrices, swelling the lower body over time and fading with depth. The
 * setters store time, matrices and opacity on the instance. setShaders must run first to find the
 * uniform locations; useProgram then uploads these values and the shared color after the parent
 * binds the program.
 */
package com.calreren.wallpaper.livejellyfish;

import android.opengl.GLES20;

import java.util.List;

import rajawali.materials.AAdvancedMaterial;

public class LiveJellyfishMaterial extends AAdvancedMaterial {
	protected float                 time;
	protected int                   timeLocation;
	/**
	 * Six column-major 4x4 matrices, 16 floats each, one per vertex band.
	 */
	protected float[]               moveQueue = new float[96];
	protected int                   moveQueueLocation;
	protected float                 opacity = 1.0f;
	protected int                   opacityLocation;

	/**
	 * Static, so setBaseColor recolors every instance at once.
	 */
	protected static final float[]  baseColor = {0.2f, 0.6f, 0.8f};
	protected int                   diffuseColorLocation;

	/**
	 * Only the first three entries are read, so color needs at least three.
	 */
	public static void setBaseColor(float[] color){
		baseColor[0] = color[0];
		baseColor[1] = color[1];
		baseColor[2] = color[2];
	}
	
	public LiveJellyfishMaterial() {
		// Below y=0 the xz scale swings around 1.4, up to ±0.6 at y=-1. Fog ramps from 0 at clip
		// z≈22 to 1 at z≈29. Alpha comes from the texture's green channel and RGB from
		// uDiffuseColor.
		super(
			//Vertex shader
		 	"uniform mat4 uMVPMatrix;\n"+
		 	"uniform mat4 uMoveQueue[6];\n"+
		 	"uniform float uTime;\n"+
			"attribute vec4 aPosition;\n"+
			"attribute vec2 aTextureCoord;\n"+
			"varying vec2 vTextureCoord;\n"+
			"varying float vFogDensity;\n"+
			"void main() {\n"+
			"\tvTextureCoord = aTextureCoord;\n"+
			"\tvec4 pos = aPosition;\n"+
			"\tpos.xz = (pos * (1.4 + sin(uTime * 0.08 + aPosition.y * 4.0) * clamp(aPosition.y * (-0.6), 0.0, 1.0))).xz;\n"+
			"\tif (vTextureCoord.y < 0.1){\n"+
			"\t\tpos = mat4(uMoveQueue[0]) * pos;\n"+
			"\t}\n"+
			"\telse if (vTextureCoord.y < 0.3){\n"+
			"\t\tpos = mat4(uMoveQueue[1]) * pos;\n"+
			"\t}\n"+
			"\telse if (vTextureCoord.y < 0.5){\n"+
			"\t\tpos = mat4(uMoveQueue[2]) * pos;\n"+
			"\t}\n"+
			"\telse if (vTextureCoord.y < 0.7){\n"+
			"\t\tpos = mat4(uMoveQueue[3]) * pos;\n"+
			"\t}\n"+
			"\telse if (vTextureCoord.y < 0.9){\n"+
			"\t\tpos = mat4(uMoveQueue[4]) * pos;\n"+
			"\t}\n"+
			"\telse {\n"+
			"\t\tpos = mat4(uMoveQueue[5]) * pos;\n"+
			"\t}\n"+
			"\tgl_Position = uMVPMatrix * pos;\n"+
			"\tvFogDensity = pow(clamp(gl_Position.z * 0.143 - 3.143, 0.0, 1.0), 0.33);\n"+
			"}\n",
			
			//Fragment shader
			"precision mediump float;\n"+
			"uniform sampler2D uDiffuseTexture;\n"+
			"uniform vec3 uDiffuseColor;\n"+
			"uniform float uOpacity;\n"+
			"varying vec2 vTextureCoord;\n"+
			"varying float vFogDensity;\n"+
			"void main() {\n"+
			"   gl_FragColor = texture2D(uDiffuseTexture, vTextureCoord);\n"+
			"\tgl_FragColor.a = mix(gl_FragColor.g, 0.0, vFogDensity) * uOpacity;\n"+
			"\tgl_FragColor.rgb = uDiffuseColor.rgb;\n"+
			"}\n"
		);
	}
	
	public void setTime(float time) {
		this.time = time;
	}
	
	/**
	 * Source index is i*3+o, so block i=16 reads entries 48–63 and the six blocks start at 0, 48,
	 * 96, 144, 192 and 240. The list needs at least 256 Float entries.
	 */
	public void setMoveQueue(List moveQueue){
		for(int i = 0; i < 96; i += 16){
			for(int o = 0; o < 16; o++){
				this.moveQueue[i + o] = (Float) moveQueue.get(i * 3 + o);
			}
		}
	}
	
	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}
	
	@Override public void setShaders(String vertexShader, String fragmentShader){
		super.setShaders(vertexShader, fragmentShader);
		// Locations can only be queried after the parent has built the program.
		timeLocation = getUniformLocation("uTime");
		moveQueueLocation = getUniformLocation("uMoveQueue");
		opacityLocation = getUniformLocation("uOpacity");
		diffuseColorLocation = getUniformLocation("uDiffuseColor");
	}
	
	@Override
	public void useProgram(){
		super.useProgram();
		GLES20.glUniform1f(timeLocation, time);
		GLES20.glUniformMatrix4fv(moveQueueLocation, 6, false, moveQueue, 0);
		GLES20.glUniform1f(opacityLocation, opacity);
		GLES20.glUniform3fv(diffuseColorLocation, 1, baseColor, 0);
	}
}
