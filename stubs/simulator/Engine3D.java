package simulator;

import MainLibrary.AbstractEngine3D;

/**
 * Stand-in for the jPCT renderer, which is not rebuilt: it prints once the settings that the
 * Manager set on it and returns.
 */
public class Engine3D extends AbstractEngine3D {

	@Override
	public void run() {
		System.out.println("3D ENGINE: window " + frameSize[0] + "x" + frameSize[1]
				+ ", camera (" + cameraCenter[0] + ", " + cameraCenter[1] + ", " + cameraCenter[2]
				+ "), looking at (" + cameraLookAt.x + ", " + cameraLookAt.y + ", " + cameraLookAt.z
				+ "), light (" + lights[0] + ", " + lights[1] + ", " + lights[2] + ")");
	}
}
