package MainLibrary;

/**
 * A sphere living in a domain.
 */
public class NanoObj {
	protected float[] center;
	protected float radius;
	AbstractDomain domain;

	public NanoObj(float[] center, float radius) {
		this.center = center;
		this.radius = radius;
	}

	public float[] getCenter() {
		return center;
	}

	public float getRadius() {
		return radius;
	}

	/**
	 * Drops this object from the simulation.
	 */
	public void destroy() {
		domain.getManager().dropNanoObj(this);
	}
}
