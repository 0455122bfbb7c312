package MainLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Runnable that stores a start/stop range over a NanoObj list, a mobility model, a domain and a
 * CountDownLatch; its run() always throws an Error.
 */
public class CheckNanoObjCollisionThreadLatch implements Runnable
{
	private List<NanoObj> objsToCheck=new ArrayList<NanoObj>();
	private MobilityModel model;
	private int start,stop;
	public CountDownLatch latch;
	
	public AbstractDomain activeDomain=null;
	
	public CheckNanoObjCollisionThreadLatch (int start, int stop, List<NanoObj> objsToCheck, MobilityModel d, AbstractDomain activeDomain, CountDownLatch latch)
	{
		this.objsToCheck=objsToCheck;
		this.model=d;
		this.start=start;
		this.stop=stop;
		this.latch=latch;
		this.activeDomain=activeDomain;
	}

	@Override
	public void run() 
	{
		// Collision checking cannot run: AbstractDomain offers no collision counter
		throw new Error("Unresolved compilation problem: \n\tThe method upCollisionCounter() is undefined for the type AbstractDomain\n");
	}
}
