/*
 * Parses an XML configuration file with the JDK DOM parser, fills a new ConfigWrapper and stores
 * it on the manager. The first simulation element supplies the scalar settings. Each receptor and
 * carrier element adds its attributes as Float, keyed by its type attribute plus a dash. The
 * attributes of each runtime element go, without prefix, into the static
 * MobilityModel.runtimeConfig, which is replaced on every read. readCustomConfigurations parses
 * the file again to fetch one attribute.
 */
package MainLibrary;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads config.xml into the ConfigWrapper of its manager and into MobilityModel.runtimeConfig.
 */
public class Configurator2 {

	private final Manager manager;

	private Configurator2(Manager m) {
		this.manager = m;
	}

	public static Configurator2 getConfigurator(Manager m) {
		return new Configurator2(m);
	}

	private Document parse(String file) {
		try {
			// Any parse or I/O failure becomes an IllegalStateException naming the file, so
			// callers handle no checked exception.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read configuration file " + file, e);
		}
	}

	public void readConfigurations(String file) {
		Document doc = parse(file);
		ConfigWrapper c = new ConfigWrapper();
		Element s = (Element) doc.getElementsByTagName("simulation").item(0);
		c.timeUnit = Float.parseFloat(s.getAttribute("timeUnit"));
		c._dt = Float.parseFloat(s.getAttribute("_dt"));
		// ddt is not read from the file; it starts equal to timeUnit.
		c.ddt = c.timeUnit;
		c.simulationTimeLength = Long.parseLong(s.getAttribute("simulationTimeLength"));
		c.exportTimeLength = Long.parseLong(s.getAttribute("exportTimeLength"));
		c.threads = Integer.parseInt(s.getAttribute("threads"));
		c.ed = Integer.parseInt(s.getAttribute("ed"));
		readTyped(doc, "receptor", c.receptorStateConfig);
		readTyped(doc, "carrier", c.carrierConfig);
		MobilityModel.runtimeConfig = new HashMap<String, Object>();
		NodeList runtime = doc.getElementsByTagName("runtime");
		for (int i = 0; i < runtime.getLength(); i++)
			readAttributes(runtime.item(i), "", MobilityModel.runtimeConfig);
		// Assigned last, so a bad attribute anywhere above throws before the manager's earlier
		// wrapper is replaced.
		manager.configWrapper = c;
	}

	private void readTyped(Document doc, String tag, HashMap<String, Object> into) {
		NodeList list = doc.getElementsByTagName(tag);
		for (int i = 0; i < list.getLength(); i++)
			readAttributes(list.item(i), ((Element) list.item(i)).getAttribute("type") + "-", into);
	}

	/** Every attribute but "type", as Float under prefix + attribute name. */
	private void readAttributes(Node n, String prefix, HashMap<String, Object> into) {
		NamedNodeMap attrs = n.getAttributes();
		for (int j = 0; j < attrs.getLength(); j++) {
			Node a = attrs.item(j);
			if (!a.getNodeName().equals("type"))
				into.put(prefix + a.getNodeName(), Float.valueOf(a.getNodeValue()));
		}
	}

	public float readCustomConfigurations(String file, String tag, String attribute) {
		// Only the first element with the tag is read; with none, item(0) is null and the
		// getAttribute call fails.
		Element e = (Element) parse(file).getElementsByTagName(tag).item(0);
		return Float.parseFloat(e.getAttribute(attribute));
	}
}
