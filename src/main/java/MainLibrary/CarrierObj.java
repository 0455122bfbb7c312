/*
 * A NanoObj subtype for carriers, with no behaviour of its own.
 */
package MainLibrary;

public class CarrierObj extends NanoObj {

	public CarrierObj(float[] center, float radius) {
		super(center, radius);
	}
}
