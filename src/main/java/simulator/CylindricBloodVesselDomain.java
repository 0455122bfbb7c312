package simulator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.CheckNanoObjCollisionThreadLatch;
import MainLibrary.Manager;
import MainLibrary.NanoObj;

/**
 * A blood vessel: a cylinder whose axis runs along y through its centre. Carriers reaching the
 * wall are offered to the receptor map, and those not captured are put back inside.
 */
public class CylindricBloodVesselDomain extends AbstractDomain {
	public float height;
	public VirtualReceptorMapper vm;
	private float radius;
	// Carriers that reached the wall and were not captured in this step
	private List<CarrierObj> collisionsList = new ArrayList<CarrierObj>();

	public CylindricBloodVesselDomain(Manager manager, float radius, float height, float[] absCenter) {
		super(manager, absCenter);
		this.radius = radius;
		this.height = height;
	}

	public float getRadius() {
		return radius;
	}

	public void addToCollisionsListInternal(AbstractDomain owner, CarrierObj c, float dt) {
		collisionsList.add(c);
	}

	@Override
	public void nextSimulationStep() {
		super.nextSimulationStep();
		float dt = manager.get_dt();

		// Carrier collisions, split into slices the way the Manager splits domains
		int size = nanoObjs.size();
		int div = size > manager.getMobilityThreads() ? manager.getMobilityThreads() : 1;
		int intPart = size / div;
		CountDownLatch latch = new CountDownLatch(div);
		for (int i = 0; i < div; i++) {
			int stop = (i == div - 1) ? size : intPart * (i + 1);
			new Thread(new CheckNanoObjCollisionThreadLatch(intPart * i, stop, nanoObjs,
					manager.getMobilityModel(), this, latch)).start();
		}
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Carriers reaching the wall
		for (NanoObj o : nanoObjs) {
			if (o instanceof CarrierObj && distanceFromAxis(o.getCenter()) + o.getRadius() >= radius) {
				if (vm != null) vm.checkIncomingCarrier((CarrierObj) o, dt);
				else addToCollisionsListInternal(this, (CarrierObj) o, dt);
			}
		}

		// Put the carriers that were not captured back inside the wall
		for (CarrierObj c : collisionsList) {
			float[] p = c.getCenter();
			float scale = (radius - c.getRadius()) / distanceFromAxis(p);
			p[0] = absCenter[0] + (p[0] - absCenter[0]) * scale;
			p[2] = absCenter[2] + (p[2] - absCenter[2]) * scale;
		}
		collisionsList.clear();
	}

	private float distanceFromAxis(float[] p) {
		return (float) Math.hypot(p[0] - absCenter[0], p[2] - absCenter[2]);
	}
}
