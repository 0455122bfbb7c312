package com.threed.jpct;

/**
 * Stand-in for the jPCT 3D library's vector (jPCT is not on a package registry): only the
 * coordinates and the constructor that Manager uses.
 */
public class SimpleVector {
	public float x, y, z;

	public SimpleVector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
