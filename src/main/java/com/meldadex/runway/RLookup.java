/*
 * Byte grid of world points that setBox fills in clipped, inclusive rectangles and get reads back,
 * returning 0 past the right or bottom edge.
 */
package com.meldadex.runway;

public class RLookup {

	private static final long serialVersionUID = 142L;

	public int		xS		= World.w.width;
	public int		yS		= 320;
	/**
	 * Column-major layout: cell (x, y) sits at x * yS + y.
	 */
	public byte []	data	= new byte[xS * yS];

	public void setBox(int value, int x, int y, int xOffset, int yOffset) {
		for (int cx = x; cx <= x + xOffset; cx++)
			for (int cy = y; cy <= y + yOffset; cy++)
				if ((cx >= 0) && (cx < xS) && (cy >= 0) && (cy < yS))
					data[cx * yS + cy] = (byte) value;
	}

	int get(int x, int y) {
		return ((x <= (World.w.width - 1)) && (y <= 319)) ? data[x * yS + y]
				: 0;
	}
}
