/*
 * Moves nano-objects by Gaussian steps, tests two spheres for overlap and seeds carriers:
 * networkCreation walks the domain tree from the root and attaches ed carriers at the centre of
 * each domain without children, using the radius stored for carrier type 0.
 */
package MainLibrary;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Brownian motion of the nano-objects, and the release of the carriers.
 */
public class MobilityModel {
	// The <runtime> attributes of config.xml, as Float
	public static HashMap<String, Object> runtimeConfig;
	// Carriers released in each innermost domain
	public int ed;
	private RootDomain rootDomain;

	public void setRootDomain(RootDomain d) {
		this.rootDomain = d;
	}

	public void networkCreation() {
		release(rootDomain, (Float) rootDomain.getManager().configWrapper.carrierConfig.get("0-radius"));
	}

	private void release(AbstractDomain d, float radius) {
		if (d.getAllChildDomains().isEmpty()) {
			// Each carrier gets its own copy of the centre, since move changes the array in place.
			for (int i = 0; i < ed; i++) d.attachNanoObj(new CarrierObj(d.getAbsCenter().clone(), radius));
		}
		for (AbstractDomain child : d.getAllChildDomains()) release(child, radius);
	}

	public void move(NanoObj o, float dt) {
		Random r = ThreadLocalRandom.current();
		// The deviation per axis is sqrt(dt): dt 0.25 gives steps with deviation 0.5.
		float step = (float) Math.sqrt(dt);
		float[] c = o.getCenter();
		for (int i = 0; i < 3; i++) c[i] += (float) r.nextGaussian() * step;
	}

	public boolean checkCollision(NanoObj a, NanoObj b) {
		float[] p = a.getCenter(), q = b.getCenter();
		double dx = p[0] - q[0], dy = p[1] - q[1], dz = p[2] - q[2];
		// Spheres exactly touching, at a distance equal to the summed radii, do not count as
		// colliding.
		return Math.sqrt(dx * dx + dy * dy + dz * dz) < a.getRadius() + b.getRadius();
	}
}
