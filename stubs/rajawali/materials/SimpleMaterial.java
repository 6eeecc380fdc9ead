// Stand-in for the Rajawali 3D engine, written from this project's calls.
package rajawali.materials;

public class SimpleMaterial extends AMaterial {
	public SimpleMaterial(String vertexShader, String fragmentShader) {
		super(vertexShader, fragmentShader);
	}
}
