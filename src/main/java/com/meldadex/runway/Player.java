/*
 * Stores one player's name, a topday counter and per-tutorial flags. The name constructor fills
 * tutorialsSeen with Measurements.NUM_TUTORIALS zeros, while the no-argument constructor leaves
 * the list null.
 */
package com.meldadex.runway;

import java.io.Serializable;
import java.util.ArrayList;

/***************************************************************************
	Information on a single player
***************************************************************************/
public class Player implements Serializable {
	
	private static final long serialVersionUID = 142L;
	
	public String name;
	public int topday;
	public ArrayList<Integer> tutorialsSeen;
	
	public Player() {
		
	}
	
	public Player(String nameI)
	{
		super();
		
		name = nameI;
		topday = 0;
		tutorialsSeen = new ArrayList<Integer>();
		for (int i=0; i<Measurements.NUM_TUTORIALS; i++) {
			tutorialsSeen.add(0);
		}
	}
	
}
