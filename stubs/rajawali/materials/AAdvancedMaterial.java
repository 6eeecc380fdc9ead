// Stand-in for the Rajawali 3D engine, written from this project's calls.
package rajawali.materials;

public abstract class AAdvancedMaterial extends AMaterial {
	public AAdvancedMaterial(String vertexShader, String fragmentShader) {
		super(vertexShader, fragmentShader);
	}
}
