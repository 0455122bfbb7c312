package simulator;

import MainLibrary.CarrierObj;
import MainLibrary.MobilityModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Holds a capture count per virtual endothelial cell, keyed [level][sector], and decides whether
 * an arriving carrier is captured.
 */
public class VirtualReceptorMapper {

/* The mapping of Receptors is achieved using, as a reference
 * coordinate system, a not-Cartesian system with ENDOTHELIAL CELL 
 * LAYERS (RINGS AXIS => LEVEL 0,1,2,3,...) and ENDOTHELIAL CELL 
 * POSITIONS within the ring (ANGULAR POSITION => ANGULAR SECTOR 0,1,2,3,4,...).
 * Basically it is assumed that the whole blood vessel is composed
 * by ENDOTHELIAL CELLS (hereinafter ECs) disposed as a phantom map 
 * (virtual receptor map) and that is possible to refer to any
 * of those ECs using the [ENDOTHELIAL CELL LAYERS, ENDOTHELIAL CELL 
 * POSITIONS] coordinate system. 
 * ECs are specialized cells characterized by the presence of receptors.
 * Since receptors are not featured as entities in the simulator, if an entity
 * interacts with a Phantom EC, its probability to be captured is 
 * depending on the receptor density of the EC
 * */
	
	// defining the coordinates-value system for the map =========
	// Using as main indicators [level,sector]
	private HashMap <Integer,HashMap <Integer,Integer>> map = new HashMap <> ();
	// ===========================================================
	// domain holding this map
	private CylindricBloodVesselDomain owner;
	// size of each EC
	private float size = 0;
	// number of ECs in ring		
	private int ringCellCount = 0; 
	// receptor radius
	private short rRadius=0;
	// surface assimilation probability
	private float prob=0;
	
	// number of Receptors per ECs
	private int ECReceptor=0; 
	// Radius of the CarrierObj
	private float carrierRadius=1;
	
	//map additional settings
	private float longitDistanceReceptionArea=-1;
	private float lengthReceptionArea=-1;
	
	private int cylEnd1=-1;
	private int startVR=-1;
	private int stopVR=-1;
	
	/**
	 * Order matters: createMap reads rRadius and carrierRadius for prob, and
	 * initializationSettings needs the size and ringCellCount that createMap sets.
	 */
	public VirtualReceptorMapper (CylindricBloodVesselDomain k,
		int rType, int receptorNumber, float EC_size, 
		int carrierType
	) {
		this.setOwner(k);
		this.ECReceptor = receptorNumber;
		this.rRadius = ((Float) k.getManager()
				.configWrapper.receptorStateConfig.get(rType+"-radius")).shortValue();
		this.carrierRadius = (Float)k.getManager().
				configWrapper.carrierConfig.get(carrierType+"-radius");
		this.createMap(EC_size);
		k.vm=this;
		this.initializationSettings ();
	}
	/**
	 * Creates only cell [0,0]; size, ringCellCount and prob keep their zero defaults.
	 */
	public VirtualReceptorMapper (CylindricBloodVesselDomain k
	) {
		this.setOwner(k);
		this.initializeMapLevel(0);
		this.initializeMapSector(0,0);
		k.vm=this;
		this.initializationSettings ();
	}
	
	private void initializationSettings () {
		if (MobilityModel.runtimeConfig.containsKey("longitDisplacementReceptionArea")) {
			longitDistanceReceptionArea = (Float) 
					MobilityModel.runtimeConfig.get("longitDisplacementReceptionArea");
		}
		if (MobilityModel.runtimeConfig.containsKey("lengthReceptionArea")) {
			lengthReceptionArea = (Float) 
					MobilityModel.runtimeConfig.get("lengthReceptionArea");
		}
		
		// A missing or negative setting falls back to no displacement and to the full vessel
		// height.
		if (longitDistanceReceptionArea<0) {
			longitDistanceReceptionArea=0;
		} 
		if (lengthReceptionArea<0) {
			lengthReceptionArea=this.owner.height;
		} 
		
		
		// setting the start;
		this.cylEnd1 = (int)(-(this.owner.height/2)
				+this.owner.getAbsCenter()[1]+longitDistanceReceptionArea);
		// Only the level index is kept, so x and z do not matter here.
		this.startVR = this.getSector(0, this.cylEnd1, 0)[0];
        this.stopVR = this.getSector(0, this.cylEnd1+lengthReceptionArea, 0)[0];
        
	}
	public CylindricBloodVesselDomain getOwner() {
		return owner;
	}	

	public void setOwner(CylindricBloodVesselDomain k) {
		this.owner = k;
	}
	
	public HashMap<Integer, Integer> getMapLevel(int level) {
		return this.map.get(level);
	}

	public void setMap(HashMap<Integer, HashMap <Integer,Integer>> map) {
		this.map = map;
	}
	
	/**
	 * Throws NullPointerException if the level or sector was never initialized.
	 */
	public int getAssimilationValueMap(int level, int ang) {
		return this.map.get(level).get(ang);
	}

	public void initializeMapLevel(int level) {
		this.map.put(level, new HashMap <Integer,Integer> ());
	}

	public void initializeMapSector(int level, int ang) {
		this.getMapLevel(level).put(ang, 0);
	}
	
	public void addValueToMap(final int level, final int ang, final int newValue) {
		int previousValue = this.getAssimilationValueMap(level, ang);
		this.getMapLevel(level).put(ang, previousValue + newValue);
	}
	
	public void createMap (float diameter) {
		CylindricBloodVesselDomain mainCylinder = this.getOwner();
		float radius = mainCylinder.getRadius();
		float cylinderCircumference = (float)(2*Math.PI*radius);
		// Example: radius 10 and diameter 5 give circumference 62.83, 13 cells per ring, each side
		// 4.83.
		int huvecNumber = Math.round(cylinderCircumference/diameter);
		// Levels are as tall as a cell is wide, so each cell is square.
		float huvecSide = cylinderCircumference/huvecNumber;
		this.size = huvecSide;
		this.ringCellCount = huvecNumber;
		int totalEC = 0;
		// Equals size squared, because size is circumference divided by huvecNumber.
		float huvecSurface  = (float)((this.size*2*Math.PI * radius)/huvecNumber);
		// A carrier touches a receptor within the sum of both radii.
		float receptorSurface = (float)(Math.PI*(this.rRadius+this.carrierRadius)*
				(this.rRadius+this.carrierRadius));
		// Example: side 10 (area 100), 2 receptors, radii summing to 2: 2*12.57/100 = 0.25. Values
		// above 1 are capped.
		this.prob = (this.ECReceptor*receptorSurface)/huvecSurface;
		if (this.prob>1) {
			this.prob=1;
		}
	
		// Levels run from the one holding the lower end of the vessel to the one holding the upper
		// end, rounded as getSector rounds; stop is included.
		int start = Math.round((mainCylinder.getAbsCenter()[1]-mainCylinder.height/2)/huvecSide);
		int stop = Math.round((mainCylinder.getAbsCenter()[1]+mainCylinder.height/2)/huvecSide);
		for (int j=start;j<=stop;j++) {
			this.initializeMapLevel(j);
			for (int i=0;i<huvecNumber;i++) {
				this.initializeMapSector(j, i);
				totalEC++;
			}
		}
		System.out.println(">>> VIRTUAL ENDOTHELIAL CELLS DISPOSED! => "+totalEC);
        System.out.println();
	}
	
	public int[] getSector (float x, float y, float z) {
		// Must use the same rounding against size as createMap for levels to match.
		int level= Math.round(y/this.size);
		// use the atan2 angle to get the angular sector
		// get relative distance
		float ax=x-this.owner.getAbsCenter()[0];
		float az=z-this.owner.getAbsCenter()[2];
		float angle = (float)(2*Math.PI/(this.ringCellCount));
        // atan2 lies in [-pi, pi]; shifting by pi gives sectors from 0 up to ringCellCount, and pi
        // wraps to sector 0 like -pi.
        int sector = (int)Math.floor((Math.atan2(az,ax)+Math.PI)/angle);
        if (sector == this.ringCellCount) sector = 0;
        int[] res = new int[] {level,sector};
		return res;
	}
	
	public float getAssimilationProbability() {
		return prob;
	}

	/**
	 * Capture needs both the active band and a random draw; otherwise the carrier goes to the
	 * owner's collision list.
	 */
	public void checkIncomingCarrier (CarrierObj c, float dt) {
		Random random = new Random ();
		float draw = random.nextFloat();
		if (this.isActiveReceptor (c) && draw <= this.prob) { 
			this.downloadCarrier (c);
		} else {
			this.owner.addToCollisionsListInternal(this.owner, c, dt);
		}
	}

	/**
	 * The count is added before the carrier is destroyed; a cell outside the map throws.
	 */
	public void downloadCarrier (CarrierObj c) {
		float center[] = c.getCenter();
		int [] pos = getSector (center[0], center[1], center[2]);
		this.addValueToMap(pos[0], pos[1], 1);
		c.destroy();
	}

	public boolean isActiveReceptor (CarrierObj c) {
		boolean isActive = false; 
			float center[] = c.getCenter();
	 		int [] pos = getSector (center[0], center[1], center[2]);
			// Bounds are inclusive and test the level only; the sector is ignored.
			if (pos[0]>=this.startVR && pos[0]<=this.stopVR) {
				isActive = true;
			}
		return isActive;
	}
	
	/**
	 * Exports only cells with a positive count, keyed "level_sector".
	 */
	public HashMap<Object,Object> exportMap () {
		
		HashMap <Object,Object>  exportString = new HashMap <Object,Object>();
		for (Integer key:this.map.keySet()) {
			HashMap <Integer,Integer> ringMap = this.map.get(key);
			
			Map <Integer,Integer> filteredMap = filterByValue(ringMap, x -> x > 0);
			if (!filteredMap.isEmpty()) {
				for (Integer key2:filteredMap.keySet()) {
					exportString.put(key+"_"+key2,filteredMap.get(key2));
				}
			}
			
		}
		return exportString;
	}
	
	public <K, V> Map<K, V> filterByValue(Map<K, V> map, Predicate<V> predicate) {
	    return map.entrySet()
	            .stream()
	            .filter(x -> predicate.test(x.getValue()))
	            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	}
}
