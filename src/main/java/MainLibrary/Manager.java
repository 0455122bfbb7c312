/*
 * Runs a stepped simulation over a tree of domains. The constructor reads config.xml, builds the
 * root domain, links it with the mobility model and an output strategy, optionally starts a 3D
 * engine on its own thread, builds the network and exits if timeUnit is not a whole multiple of
 * _dt. run() then calls nextSimulationStep until the configured length is reached or hasStopped is
 * set. Each step gathers all domains into the shared activeDomain list, runs them on the fixed
 * pool, waits on a latch and exports on schedule. Subclasses supply specializedExport and
 * printCurrentStep.
 */
package MainLibrary;

import com.threed.jpct.SimpleVector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract  class Manager implements Runnable {

    public boolean hasSaved = false;
    public int core = Runtime.getRuntime().availableProcessors();
    public List<OutputStrategy> outputObjList = new ArrayList<OutputStrategy>();
    public ArrayList<AbstractDomain> exportDomain = new ArrayList<AbstractDomain>();
    public ArrayList<AbstractDomain> activeDomain = new ArrayList<AbstractDomain>();
    public RootDomain rootDomain;
    public ConfigWrapper configWrapper;
    /**
     * Built by a field initializer, so it exists before any constructor body runs and initialize()
     * can use it at once.
     */
    public Configurator2 configurator = Configurator2.getConfigurator(this);
    public AbstractEngine3D engine;
    public Thread engineThreaded;
    protected long currentTime=0;
    public boolean is3DEnable = false;
    public boolean hasStopped=false;
    

    public int totalObj = 0;             // Total number of objs
    public int totalLivingObj = 0;       // Total number of living objs
    public double elapsedTime = 0.0;     // Simulation elapsedTime
    
	
    public long carriersCollision = 0; 
	
    /**
     * Static, so every Manager shares these timings; run() overwrites start and stop.
     */
    public static long start = System.currentTimeMillis();
    public static long stop = 0;
    public static long triggerDomainTime = 0;
    public static long propagationTime = 0;
    
    // Simulation autosaving
    public static boolean hasToSaveSimulationStatus=false;
    public static String dbName="nano_backup.db4o";
    public static float saveTime=2.5f;
    
    // Multi-threading management
    public static boolean PIETERMT=false;
    /**
     * Also the number of slices one step's domain list is split into.
     */
    private final int maxThreads=Runtime.getRuntime().availableProcessors();
    /**
     * Fixed pool sized to the processor count; tasks from every step reuse its threads. run()
     * shuts it down when the simulation ends.
     */
    private ExecutorService executorThreads = Executors.newFixedThreadPool(maxThreads);
	

    /**
     * Order matters here: setMobilityModel goes through rootDomain, so the root domain must be set
     * first, and createNetwork reaches the model through getRootDomain().getMobilityModel().
     */
    public Manager(MobilityModel m, OutputStrategy o, AbstractEngine3D engine, boolean useOctree) {
    	   	 
    	// Initialize
    	initialize();
    		
        // Initialize simulation
    	RootDomain rootDomain = new RootDomain(this, m, new NoCollisionDomainStrategy(0), false, useOctree);
    	
        // Set the root domain
        this.setRootDomain(rootDomain);
        
        // Set Mobility model
        this.setMobilityModel(m);

        // Set Output Strategy
        o.setManager(this);
        
        // IF enable, create a new 3D Engine
        // and starts it
        if (engine!=null) {
            this.is3DEnable = true;
            this.engine = engine;
            engine.setManager(this);
            // Camera, light and window values come from config.xml; lights and frame size are
            // truncated to int. The engine thread starts before createNetwork, so it runs
            // alongside network creation and every later step.
            engine.cameraCenter[0]=configurator.readCustomConfigurations("config.xml","camera","x");
            engine.cameraCenter[1]=configurator.readCustomConfigurations("config.xml","camera","y");
            engine.cameraCenter[2]=configurator.readCustomConfigurations("config.xml","camera","z");
            engine.cameraLookAt= new SimpleVector(configurator.readCustomConfigurations("config.xml","camera","lookX"),configurator.readCustomConfigurations("config.xml","camera","lookY"),configurator.readCustomConfigurations("config.xml","camera","lookZ"));
            engine.lights[0]=(int) configurator.readCustomConfigurations("config.xml","light","r");	
            engine.lights[1]=(int) configurator.readCustomConfigurations("config.xml","light","g");
            engine.lights[2]=(int) configurator.readCustomConfigurations("config.xml","light","b");
            engine.frameSize[0]=(int) configurator.readCustomConfigurations("config.xml","window","w");
            engine.frameSize[1]=(int) configurator.readCustomConfigurations("config.xml","window","h");
            Thread t = new Thread(engine);
            t.start();
        }

		
        // Creating the network
        this.createNetwork();
		
        // Initialize the OutputStrategy
        System.out.print("INITIALIZING OUTPUT STRATEGY...");
        this.setOutputStrategy(o);
        System.out.println("DONE");
        
        // Safe check
        // Because the timeUnit must be an integer multiple of the DT
        float resto=configWrapper.timeUnit%this.get_dt();
        // Example: timeUnit 10 with _dt 0.5 leaves remainder 0 and passes; _dt 3 leaves 1, and
        // timeUnit 1 with _dt 2 is below _dt, so both end the JVM with exit status 0.
        if (resto>0 || configWrapper.timeUnit<this.get_dt()) {
            System.out.println("");
            System.out.println("");
            System.out.println("===============================================================================");
            System.out.println(">>>  WARNING!!  (config.xml )"+
                      "  *timeUnit* must be an integer multiple of *_dt* ");
            System.out.println("===============================================================================");
            System.out.println("");
            System.out.println("[Simulation SHUTDOWN...]");
            System.exit(0);
        }

    }
    
    
    /**
     * Skips initialize(), root domain creation and the network setup done by the other
     * constructor.
     */
    public Manager() {
   }
    
	public void setRootDomain(RootDomain domain) {
		this.rootDomain = domain;
	}

	public RootDomain getRootDomain() {
		return rootDomain;
	}
    
	public void initialize() {
		this.configurator.readConfigurations("config.xml");
	}
	
	public void dropNanoObj(NanoObj o) {
		rootDomain.detachNanoObj(o);
	}
	
	public void dropNanoObj(NodeObj o) {
		rootDomain.detachNanoObj(o);
	}
	
	public void dropNanoObj(CarrierObj o) {
		rootDomain.detachNanoObj(o);
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public void setMobilityModel(MobilityModel m) {
		rootDomain.setMobilityModel(m);
		m.setRootDomain(rootDomain);
	}
	
	public MobilityModel getMobilityModel() {
		return rootDomain.getMobilityModel();
	}
	
	@Override
	public void run() {

		try
		{
			// The count of simulation is starting right now
			start = System.currentTimeMillis();
		    System.out.println("Starting Simulation...");

	    	// Start Simulation Step
	    	for (int i=0; (i<this.getSimulationTimeLength()) && !hasStopped; i++) {
	    		
	    		this.nextSimulationStep();
	    		
	    	}

	    	// Manager Export
	  		specializedExport();
	  		
		}
		catch (Exception e)
		{
			System.out.println("Error on Manager. "+e.toString());
			e.printStackTrace();
		}
		finally
		{
			stop = System.currentTimeMillis();
			// After shutdown the pool rejects new tasks, so the domain stage of any later step
			// fails and is only reported.
			executorThreads.shutdown();
	  		System.out.println();
	  		System.out.println("---- END OF SIMULATION ---- "+"Total time: "+(stop-start)+" ms");
		}
        
        
	}// END of RUN
	

	public void setSimulationTimeLength(long t) {
    	configWrapper.simulationTimeLength = t;
    }
    
    public long getSimulationTimeLength() {
    	return configWrapper.simulationTimeLength;
    }

    public void setExportTimeLength(long t) {
    	configWrapper.exportTimeLength = t;
    }

		
	/**
	 * Each stage has its own catch, so a failure is printed and the later stages of the same step
	 * still run.
	 */
	public void nextSimulationStep()
	{
		// Increment of the simulation simulationTime counter
		this.currentTime++;
		
		// Handling of DeltaT
		configWrapper.ddt-= get_dt();

		// Fetching the domains that are or not sleeping
		try
		{
			// Needed because fetchingDomains only appends; without it, domains gone from the tree
			// would stay in the list.
			activeDomain.clear();
			this.fetchingDomains(rootDomain);
		}
		catch (Exception e)
		{
			System.out.println("-0- Error on Manager" +
					".NextSimulationStep.Domain.fetching: "+e.toString());
		}

		// Here we check for the triggering domains
		try
		{
			this.nextSimulationStepForAnyDomains();
		}
		catch (Exception e)
		{
			System.out.println("-0- Error on Manager" +
					".NextSimulationStep.Domain.trigger: "+e.toString());
		}

		// Handling of DeltaT
		if (configWrapper.ddt<1) configWrapper.ddt=configWrapper.timeUnit;
		
		// Export time
		try
		{
			this.export();
		}
		catch (Exception e)
		{
			System.out.println("-3- Error on Manager" +
					".NextSimulationStep.export: "+e.toString());
		}

		// Show the current step
		try
		{
			this.printCurrentStep();
		}
		catch (Exception e)
		{
			System.out.println("-5- Error on Manager" +
					".NextSimulationStep.printCurrentStep: "+e.toString());
			 e.printStackTrace();
		}
		

	}
    
    
	public void setCurrentTime(int t) {
		currentTime = t;
	}
	
    /**
     * With more domains than threads, the list is split into one slice per pool thread; otherwise
     * a single task takes the whole list. Example: 10 domains and 4 threads give intPart 2 and
     * slices [0,2), [2,4), [4,6) and [6,10), the last taking the remainder. The latch count equals
     * the number of tasks submitted.
     */
    private void nextSimulationStepForAnyDomains()
    {
    	
    	 CountDownLatch latch = new CountDownLatch(1); 		//cdl with one counter
    	//execute all the ready thread
		int div = maxThreads;
    	if(activeDomain.size() > div){
		int intPart = activeDomain.size() / div;
		
		latch = new CountDownLatch(div);
		
		for (int i = 0; i < div - 1; i++) {
			
			// subList returns views backed by activeDomain, so the list must not change while
			// tasks run; the next clear() comes only after await returns.
			Thread tt = new Thread_NextSimulationStep(activeDomain.subList(intPart*i, intPart*(i+1)), latch); 	//create a step thread for this slice
			// The Thread objects go to the pool as Runnables; the pool calls their run() on its
			// own threads and never starts them.
			executorThreads.execute(tt);
			
		}
		
		Thread tt = new Thread_NextSimulationStep(activeDomain.subList(intPart*(div-1), activeDomain.size()), latch); 
		executorThreads.execute(tt);
		
		
	} 
    	else{
		Thread tt = new Thread_NextSimulationStep(activeDomain, latch); 		//create a step thread for all domains
		executorThreads.execute(tt);
		
	}
		 try {
		// Blocks until the latch count reaches zero; on interrupt the trace is printed and the
		// step goes on without waiting further.
		latch.await();
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	    
}
    

	
    /**
     * Depth-first and post-order: each child is added before its parent, so the root domain ends
     * up last. The contains check skips a domain reached twice, at the cost of a linear search per
     * add.
     */
    public void fetchingDomains(AbstractDomain domain) {
		
		List<AbstractDomain> childDomainList = domain.getAllChildDomains();
		
		for (int i=0;i<childDomainList.size(); i++) {
			
			fetchingDomains(childDomainList.get(i));
		}
		
			if (!activeDomain.contains(domain)) 
				activeDomain.add(domain);
		
	}
	
	public void createNetwork()
	{
		// Build the network through the mobility model
		this.getRootDomain().getMobilityModel().ed = configWrapper.ed;		
		this.getRootDomain().getMobilityModel().networkCreation();	
		
	}

	public void export()
	{		
		// currentTime is incremented before export runs, so exportTimeLength 5 exports at steps 5,
		// 10 and 15.
		if (this.getCurrentTime()%configWrapper.exportTimeLength==0) {
			
			try {
				specializedExport();
			}
			catch (Exception e) {
				System.out.println("Error on Manager.specializedExport: "+e.toString());
			}
			
		}
		
	}

	public void setOutputStrategy(OutputStrategy o) {
		
		// A strategy already in the list is neither added again nor initialized a second time.
		if (!this.outputObjList.contains(o)) {
			outputObjList.add(o);
			o.initialize(this);
		}
		
	}
	
	public List<OutputStrategy> getOutputStrategy() {
		
		return outputObjList;
		
	}

	/**
	 * Rebuilds the shared activeDomain list in place, then returns one observer per domain in the
	 * same post-order.
	 */
	public ArrayList<LivingObjObserver> getAllLivingObjObserver() {
		activeDomain.clear();
		try {
		fetchingDomains(this.rootDomain);
		} catch(Exception e) {
			System.out.println("-0- Error on Manager.getAllLivingObjObserver(): "+e.toString());
		}
		int size = activeDomain.size();
		ArrayList<LivingObjObserver> obsList = new ArrayList<LivingObjObserver>();
		for (int i=0; i<size; i++) {
			obsList.add(activeDomain.get(i).getLivingObjObserver());
		}
		return obsList;
	} 
	
	public void set_dt(float _dt) 
	{
		configWrapper._dt = _dt;
	}
	
	public float get_dt()
	{
		return configWrapper._dt;
	}
	
	public void addDomainForExport(AbstractDomain d)
	{
		if (!exportDomain.contains(d)) exportDomain.add(d);
	}
	
	public void removeDomainForExport(AbstractDomain d)
	{
		if (exportDomain.contains(d)) exportDomain.remove(d);
	}
	
	public ArrayList<AbstractDomain> getDomainsToExport()
	{
		return this.exportDomain;
	}
	
	public void setMobilityThreads(int t)
	{
		this.configWrapper.threads = t;
	}
	
	public int  getMobilityThreads()
	{
		return this.configWrapper.threads;
	}
	
	public abstract void specializedExport();

	public abstract void printCurrentStep();

	
}// END of the GENERIC CLASS
