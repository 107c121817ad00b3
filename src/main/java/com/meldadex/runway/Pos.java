/*
 * Holds a mutable point as two public doubles, and measures the straight-line distance between two
 * points with Math.hypot. The class is Serializable with a fixed version id.
 */
package com.meldadex.runway;

import java.io.Serializable;

/***************************************************************************
	A point in the game's 480 x 320 units
***************************************************************************/
public class Pos implements Serializable {

	private static final long serialVersionUID = 142L;

	public double x;
	public double y;

	public Pos() {

	}

	public Pos(double xI, double yI) {
		x = xI;
		y = yI;
	}

	public static double dist(Pos a, Pos b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}

}
