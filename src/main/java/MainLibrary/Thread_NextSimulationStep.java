package MainLibrary;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Steps a slice of the domains, then counts the latch down even when a domain fails.
 */
public class Thread_NextSimulationStep extends Thread {
	private final List<AbstractDomain> domains;
	private final CountDownLatch latch;

	public Thread_NextSimulationStep(List<AbstractDomain> domains, CountDownLatch latch) {
		this.domains = domains;
		this.latch = latch;
	}

	@Override
	public void run() {
		try {
			for (AbstractDomain d : domains) d.nextSimulationStep();
		} finally {
			latch.countDown();
		}
	}
}
