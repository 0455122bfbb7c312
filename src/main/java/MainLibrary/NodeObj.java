/*
 * A NanoObj subtype adding nothing beyond a sphere's centre and radius.
 */
package MainLibrary;

public class NodeObj extends NanoObj {

	public NodeObj(float[] center, float radius) {
		super(center, radius);
	}
}
