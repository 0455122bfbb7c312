package MainLibrary;

import java.util.HashMap;

/**
 * Settings read from config.xml by Configurator2. Receptor and carrier attributes are kept as
 * Float under "type-attribute", e.g. "0-radius".
 */
public class ConfigWrapper {
	public float timeUnit, _dt, ddt;
	public long simulationTimeLength, exportTimeLength;
	public int threads, ed;
	public HashMap<String, Object> receptorStateConfig = new HashMap<String, Object>();
	public HashMap<String, Object> carrierConfig = new HashMap<String, Object>();
}
