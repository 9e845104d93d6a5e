package com.melnetor.filter;

public class RotatingFilterProgram extends FilterProgram {

	public RotatingFilterProgram(Filter filter) {
		super(filter);
	}
	
	/**
	 * Any angle other than 90, 180 or 270, including negative values and 360, is sent as 0.
	 */
	@Override
	public void setRotation(int degree) {
		// the shader expects the rotation as a count of quarter turns
		switch (degree) {
		default:
			degree = 0;
			break;
		case 90:
			degree = 1;
			break;
		case 180:
			degree = 2;
			break;
		case 270:
			degree = 3;
			break;
		}
		setUniformInt("rotate", degree);
	}
	
}
