// Stand-in for the Rajawali 3D engine, written from this project's calls.
package rajawali.util;

import rajawali.BaseObject3D;

public interface OnObjectPickedListener {
	void onObjectPicked(BaseObject3D object);
}
