package simulator;

import static org.junit.Assert.*;

import org.junit.Test;

import MainLibrary.CarrierObj;
import MainLibrary.MobilityModel;
import MainLibrary.OutputStrategy;

public class VirtualReceptorMapperTest {

	private static CarrierObj carrier(CylindricBloodVesselDomain vessel, float x, float y, float z) {
		CarrierObj c = new CarrierObj(new float[] {x, y, z}, 0.5f);
		vessel.attachNanoObj(c);
		return c;
	}

	@Test
	public void carrierAtTheWallIsCapturedInTheBandAndPutBackOutsideIt() {
		Simulator s = new Simulator(new MobilityModel(), new OutputStrategy("target/map.csv"), null);
		CylindricBloodVesselDomain vessel = (CylindricBloodVesselDomain) s.getRootDomain().getAllChildDomains().get(0);
		// Ten receptors a cell make the capture certain
		VirtualReceptorMapper vm = new VirtualReceptorMapper(vessel, 0, 10, 5, 0);
		assertEquals(1, vm.getAssimilationProbability(), 0);

		vm.checkIncomingCarrier(carrier(vessel, 9.6f, 0, 0), 1);
		assertEquals(1, vm.exportMap().get("0_6"));
		assertEquals(1, vessel.getLivingObjObserver().getDead());

		// Level 9 lies above the band (levels -8 to 8); with no time step the carrier does not move
		CarrierObj outside = carrier(vessel, 9.9f, 45, 0);
		s.set_dt(0);
		vessel.nextSimulationStep();
		assertArrayEquals(new float[] {9.5f, 45, 0}, outside.getCenter(), 1e-4f);
		assertEquals(1, vessel.getLivingObjObserver().getDead());

		// The top level and the sector at pi are in the map
		vm.downloadCarrier(carrier(vessel, 0, 49, 10));
		vm.downloadCarrier(carrier(vessel, -10, 0, 0));
		assertEquals(1, vm.exportMap().get("10_9"));
		assertEquals(1, vm.exportMap().get("0_0"));
		assertEquals(3, vessel.getLivingObjObserver().getDead());

		// Cells of side 6.28 give 16 slides; the top end of the vessel lies in level 8
		vm = new VirtualReceptorMapper(vessel, 0, 10, 6, 0);
		vm.downloadCarrier(carrier(vessel, 0, 49, 10));
		assertEquals(1, vm.exportMap().get("8_7"));
	}
}
