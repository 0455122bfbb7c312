package MainLibrary;

import com.threed.jpct.SimpleVector;

/**
 * A 3D view of the simulation, run on its own thread; the Manager sets its camera, light and
 * window from config.xml.
 */
public abstract class AbstractEngine3D implements Runnable {
	public float[] cameraCenter = new float[3];
	public SimpleVector cameraLookAt;
	public int[] lights = new int[3];
	public int[] frameSize = new int[2];
	protected Manager manager;

	public void setManager(Manager m) {
		this.manager = m;
	}
}
