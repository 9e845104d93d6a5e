/*
 * Holds one star's position, speed and base width, plus the seven-step growth table EggStarDrawer
 * indexes by frame; speed 0 becomes 1.
 */
package com.torlanor.photoeditor.star;

public class StarParticle {
	Coordinate position;
	int speed;
	float[] scaleFactors = new float[] { 0, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1 };
	float scale;

	public StarParticle(int x, int y, int speed) {
		this.position = new Coordinate(x, y);
		System.out.println("Speed:" + speed);
		this.speed = speed;
		if (this.speed == 0) {
			this.speed = 1;
		}
	}
}
