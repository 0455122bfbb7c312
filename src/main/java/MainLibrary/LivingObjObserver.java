package MainLibrary;

/**
 * Counts the objects living in one domain and those that died there.
 */
public class LivingObjObserver {
	private int living = 0;
	private int dead = 0;

	public synchronized void objAttached() {
		living++;
	}

	public synchronized void objDetached() {
		living--;
		dead++;
	}

	public synchronized int getLiving() {
		return living;
	}

	public synchronized int getDead() {
		return dead;
	}
}
