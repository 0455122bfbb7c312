package MainLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A region of the simulation holding nano-objects and child domains.
 */
public abstract class AbstractDomain {
	protected Manager manager;
	protected float[] absCenter;
	protected List<AbstractDomain> childDomains = new ArrayList<AbstractDomain>();
	// Objects may be detached while another thread walks the list.
	protected List<NanoObj> nanoObjs = new CopyOnWriteArrayList<NanoObj>();
	protected LivingObjObserver livingObjObserver = new LivingObjObserver();

	public AbstractDomain(Manager manager, float[] absCenter) {
		this.manager = manager;
		this.absCenter = absCenter;
	}

	public Manager getManager() {
		return manager;
	}

	public float[] getAbsCenter() {
		return absCenter;
	}

	public List<AbstractDomain> getAllChildDomains() {
		return childDomains;
	}

	public void addChildDomain(AbstractDomain d) {
		childDomains.add(d);
	}

	public void attachNanoObj(NanoObj o) {
		o.domain = this;
		nanoObjs.add(o);
		livingObjObserver.objAttached();
	}

	/**
	 * Removes the object from this domain or, failing that, from the first child domain holding it.
	 */
	public boolean detachNanoObj(NanoObj o) {
		if (nanoObjs.remove(o)) {
			livingObjObserver.objDetached();
			return true;
		}
		for (AbstractDomain d : childDomains) {
			if (d.detachNanoObj(o)) return true;
		}
		return false;
	}

	public LivingObjObserver getLivingObjObserver() {
		return livingObjObserver;
	}

	public void upCollisionCounter() {
		synchronized (manager) {
			manager.carriersCollision++;
		}
	}

	public void nextSimulationStep() {
		MobilityModel model = manager.getMobilityModel();
		float dt = manager.get_dt();
		for (NanoObj o : nanoObjs) {
			model.move(o, dt);
		}
	}
}
