/*
 * Implements the RMI DGC interface with a map from object id to per-VM expiry times, guarded by
 * the instance lock. dirty records or renews leases and returns a lease naming the VM, and clean
 * drops one VM's lease. Each instance schedules a DGCImplTask at a fixed rate on a shared daemon
 * thread; checkLeases, reachable through its static helper, purges expired entries. An object id
 * vanishes once no VM holds it.
 */
package sun.rmi.transport;

import java.rmi.dgc.DGC;
import java.rmi.dgc.Lease;
import java.rmi.dgc.VMID;
import java.rmi.server.ObjID;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Leases on remote objects, per VM, dropped when they expire or are cleaned.
 */
public class DGCImpl implements DGC {
	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "DGCImpl lease checker");
		t.setDaemon(true);
		return t;
	});

	// Expiry time of each VM's lease, per object
	private final Map<ObjID, Map<VMID, Long>> leases = new HashMap<ObjID, Map<VMID, Long>>();

	public DGCImpl(long checkIntervalMillis) {
		scheduler.scheduleAtFixedRate(new DGCImplTask(this), checkIntervalMillis, checkIntervalMillis,
				TimeUnit.MILLISECONDS);
	}

	@Override
	public synchronized Lease dirty(ObjID[] ids, long sequenceNum, Lease lease) {
		// A lease without a VMID gets a fresh one, which the returned lease carries so the caller
		// can renew or clean under it.
		VMID vmid = lease.getVMID() != null ? lease.getVMID() : new VMID();
		// Expiry is absolute: a 60000 ms lease granted at time t lasts until t + 60000.
		long expiry = System.currentTimeMillis() + lease.getValue();
		for (ObjID id : ids) leases.computeIfAbsent(id, k -> new HashMap<VMID, Long>()).put(vmid, expiry);
		return new Lease(vmid, lease.getValue());
	}

	@Override
	public synchronized void clean(ObjID[] ids, long sequenceNum, VMID vmid, boolean strong) {
		for (ObjID id : ids) {
			leases.computeIfPresent(id, (k, byVm) -> {
				byVm.remove(vmid);
				// Returning null from computeIfPresent removes the object's entry once its last VM
				// is gone.
				return byVm.isEmpty() ? null : byVm;
			});
		}
	}

	private synchronized void checkLeases() {
		long now = System.currentTimeMillis();
		leases.values().removeIf(byVm -> {
			byVm.values().removeIf(expiry -> expiry <= now);
			return byVm.isEmpty();
		});
	}

	static void checkLeases(DGCImpl impl) {
		impl.checkLeases();
	}
}
