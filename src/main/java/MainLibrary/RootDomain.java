package MainLibrary;

/**
 * The top domain, centred at the origin; it keeps the mobility model. No octree is built.
 */
public class RootDomain extends AbstractDomain {
	private MobilityModel mobilityModel;
	private NoCollisionDomainStrategy strategy;

	public RootDomain(Manager manager, MobilityModel m, NoCollisionDomainStrategy strategy,
			boolean b, boolean useOctree) {
		super(manager, new float[3]);
		this.mobilityModel = m;
		this.strategy = strategy;
	}

	public void setMobilityModel(MobilityModel m) {
		this.mobilityModel = m;
	}

	public MobilityModel getMobilityModel() {
		return mobilityModel;
	}
}
