package MainLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Runnable that counts, on the domain, the colliding pairs whose first object lies in
 * [start, stop) of a NanoObj list, then counts the latch down.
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
		try {
			for (int i = start; i < stop; i++)
				for (int j = i + 1; j < objsToCheck.size(); j++)
					if (model.checkCollision(objsToCheck.get(i), objsToCheck.get(j)))
						activeDomain.upCollisionCounter();
		} finally {
			latch.countDown();
		}
	}
}
