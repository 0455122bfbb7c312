/*
 * Builds Simulator instances from the real config.xml and checks the Manager's behaviour: threads,
 * carrier totals and exported capture counts after a full run; engine setup and start; single
 * initialisation of an output strategy added twice; the bookkeeping when a carrier is destroyed;
 * and collision counting limited to a slice. Each test writes its own CSV under target.
 */
package MainLibrary;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import simulator.Simulator;

public class ManagerTest {

	private static Simulator simulator(OutputStrategy o, AbstractEngine3D engine) {
		return new Simulator(new MobilityModel(), o, engine);
	}

	@Test
	public void wholeRunCapturesOrKeepsEveryCarrierAndExportsTheCaptured() throws Exception {
		Simulator s = simulator(new OutputStrategy("target/run.csv"), null);
		// The snapshot taken before run lets the loop below judge only threads the run started.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		s.run();
		// The run leaves no thread behind that would keep the JVM alive
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Daemon threads are exempt since they cannot hold the JVM open; any other new thread
			// gets five seconds to end.
			if (!before.contains(t) && !t.isDaemon()) {
				t.join(5000);
				assertFalse(t.getName(), t.isAlive());
			}
		}
		// Dead carriers stay in the total, so it must equal the ed carriers released.
		assertEquals(s.configWrapper.ed, s.totalObj);
		int captured = s.totalObj - s.totalLivingObj;
		assertTrue(captured > 0);
		int exported = 0;
		for (String line : Files.readAllLines(Path.of("target/run.csv"))) {
			// Only rows stamped with the final time are summed, so the last export's map values
			// must add up to the captured count.
			if (line.startsWith(s.getCurrentTime() + ";")) exported += Integer.parseInt(line.split(";")[2]);
		}
		assertEquals(captured, exported);
		assertTrue(Manager.stop >= Manager.start);
	}

	@Test
	public void engineGetsItsSettingsFromConfigAndIsStarted() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		AbstractEngine3D engine = new AbstractEngine3D() {
			public void run() {
				started.countDown();
			}
		};
		Simulator s = simulator(new OutputStrategy("target/engine.csv"), engine);
		assertTrue(started.await(5, TimeUnit.SECONDS));
		assertSame(s, engine.manager);
		// These values come from config.xml, so changing the camera, light or window there breaks
		// this test.
		assertArrayEquals(new float[] {0, 0, -150}, engine.cameraCenter, 0);
		assertEquals(0, engine.cameraLookAt.z, 0);
		assertArrayEquals(new int[] {255, 255, 255}, engine.lights);
		assertArrayEquals(new int[] {800, 600}, engine.frameSize);
	}

	@Test
	public void outputStrategyAddedTwiceIsInitializedOnce() throws Exception {
		OutputStrategy o = new OutputStrategy("target/twice.csv");
		Simulator s = simulator(o, null);
		// Exporting before the second add shows the repeated setOutputStrategy does not rewrite
		// the file; the row is stamped 0, the time of a simulator not yet run.
		o.export(Map.<Object, Object>of("k", 1));
		s.setOutputStrategy(o);
		assertEquals(1, s.getOutputStrategy().size());
		assertEquals(List.of("time;key;value", "0;k;1"), Files.readAllLines(Path.of("target/twice.csv")));
	}

	@Test
	public void droppedCarrierLeavesItsDomainAndIsCountedDead() {
		Simulator s = simulator(new OutputStrategy("target/drop.csv"), null);
		AbstractDomain vessel = s.getRootDomain().getAllChildDomains().get(0);
		NanoObj carrier = vessel.nanoObjs.get(0);
		carrier.destroy();
		assertFalse(vessel.nanoObjs.contains(carrier));
		s.printCurrentStep();
		// The destroyed carrier leaves the living count but stays in totalObj as dead.
		assertEquals(s.configWrapper.ed - 1, s.totalLivingObj);
		assertEquals(s.configWrapper.ed, s.totalObj);
		s.addDomainForExport(vessel);
		assertEquals(1, s.getDomainsToExport().size());
	}

	@Test
	public void collisionCheckCountsOverlappingPairsStartingInItsSlice() {
		Simulator s = simulator(new OutputStrategy("target/collision.csv"), null);
		List<NanoObj> objs = new ArrayList<NanoObj>();
		// Carriers at x 0, 0.5, 1 and 1.5 with radius 0.3: neighbours 0.5 apart overlap, since 0.5
		// is less than 0.6.
		for (float x : new float[] {0, 0.5f, 1, 1.5f}) objs.add(new CarrierObj(new float[] {x, 0, 0}, 0.3f));
		CountDownLatch latch = new CountDownLatch(1);
		// run is called directly on this thread, so the count is final when it returns.
		new CheckNanoObjCollisionThreadLatch(1, 3, objs, s.getMobilityModel(), s.getRootDomain(), latch).run();
		// (1,2) and (2,3) overlap; (0,1) starts outside the slice and (1,3) is too far apart
		assertEquals(2, s.carriersCollision);
		assertEquals(0, latch.getCount());
	}
}
