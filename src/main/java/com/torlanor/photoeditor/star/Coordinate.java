/*
 * Mutable integer x/y pair that StarParticle uses as a position.
 */
package com.torlanor.photoeditor.star;

public class Coordinate {
	public int x;
	public int y;

	public Coordinate(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "Coordinate: " + "[" + x + "," + y + "]";
	}
}
