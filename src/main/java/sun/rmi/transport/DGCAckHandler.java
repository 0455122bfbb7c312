/*
 * Holds strong references to added objects until release clears them. startTimer puts the handler
 * into a shared static table under its id, when the id is non-null, and schedules a
 * DGCAckHandlerTask after the timeout on one timer thread shared by all handlers.
 */
package sun.rmi.transport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps objects reachable until the ack for its id arrives or its timer runs out.
 */
public class DGCAckHandler {
	private static final Map<Object, DGCAckHandler> idTable = new ConcurrentHashMap<Object, DGCAckHandler>();
	/**
	 * A daemon thread, so pending timers never keep the JVM from exiting.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "DGCAckHandler timer");
		t.setDaemon(true);
		return t;
	});

	private final Object id;
	private final List<Object> objList = new ArrayList<Object>();

	public DGCAckHandler(Object id) {
		this.id = id;
	}

	public synchronized void add(Object obj) {
		objList.add(obj);
	}

	public void startTimer(long timeoutMillis) {
		// A null id skips the table, as ConcurrentHashMap rejects null keys.
		if (id != null) idTable.put(id, this);
		scheduler.schedule(new DGCAckHandlerTask(this), timeoutMillis, TimeUnit.MILLISECONDS);
	}

	public synchronized void release() {
		objList.clear();
	}

	static Object id(DGCAckHandler handler) {
		return handler.id;
	}

	static Map<Object, DGCAckHandler> idTable() {
		return idTable;
	}
}
