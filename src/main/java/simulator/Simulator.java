/*
 * Specialises the Manager for a single cylindrical vessel. createNetwork reads the vessel's
 * radius, height, receptor count and cell size from config.xml, puts the vessel under the root
 * domain with a receptor mapper, registers it for export and then calls the base class. Exports
 * write each vessel's receptor map through every output strategy, and printCurrentStep sums the
 * counters of all domains.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.AbstractEngine3D;
import MainLibrary.LivingObjObserver;
import MainLibrary.Manager;
import MainLibrary.MobilityModel;
import MainLibrary.OutputStrategy;

/**
 * Starts the simulation of carriers in one blood vessel, built from config.xml.
 */
public class Simulator extends Manager {

	public static void main(String[] args) {
		new Simulator(new MobilityModel(), new OutputStrategy("receptor_map.csv"), new Engine3D()).run();
	}

	public Simulator(MobilityModel m, OutputStrategy o, AbstractEngine3D engine) {
		super(m, o, engine, false);
	}

	@Override
	public void createNetwork() {
		CylindricBloodVesselDomain vessel = new CylindricBloodVesselDomain(this,
				configurator.readCustomConfigurations("config.xml", "vessel", "radius"),
				configurator.readCustomConfigurations("config.xml", "vessel", "height"), new float[3]);
		getRootDomain().addChildDomain(vessel);
		new VirtualReceptorMapper(vessel, 0,
				(int) configurator.readCustomConfigurations("config.xml", "vessel", "receptors"),
				configurator.readCustomConfigurations("config.xml", "vessel", "ecSize"), 0);
		addDomainForExport(vessel);
		super.createNetwork();
	}

	@Override
	public void specializedExport() {
		for (OutputStrategy o : getOutputStrategy()) {
			for (AbstractDomain d : getDomainsToExport()) {
				// Every exported domain is cast to the vessel type, so registering any other kind
				// of domain throws ClassCastException here.
				o.export(((CylindricBloodVesselDomain) d).vm.exportMap());
			}
		}
	}

	@Override
	public void printCurrentStep() {
		totalLivingObj = 0;
		totalObj = 0;
		for (LivingObjObserver l : getAllLivingObjObserver()) {
			totalLivingObj += l.getLiving();
			// A detached object counts as captured: the total minus the living gives the dead
			// count.
			totalObj += l.getLiving() + l.getDead();
		}
		System.out.println("Step " + getCurrentTime() + ": living carriers " + totalLivingObj
				+ ", captured carriers " + (totalObj - totalLivingObj) + ", collisions " + carriersCollision);
	}
}
