/*
 * Marks a screen position as a depot with a type and an orientation, and offers two static queries
 * over a list of depots. num counts the matches and getDepot returns the nth match. Both use the
 * same matching rule, in which asking for FOOD also matches the three sushi types, so indices 0
 * through num-1 are valid for getDepot.
 */
package com.meldadex.runway;

import java.io.Serializable;
import java.util.List;

/***************************************************************************
	Airport depot that planes can access for fuel, food, etc.
***************************************************************************/
public class Depot extends Pos implements Serializable {
	
	private static final long serialVersionUID = 142L;
	
	public enum DepotType {
		INVALID,
		FUEL,
		FOOD,
		REPAIR,
		CARGO,
		SUSHI_1,
		SUSHI_2,
		SUSHI_3
	}
	
	public DepotType depotType;
	
	public enum DepotOrientation {
		Q1,
		Q2,
		Q3,
		Q4
	}
	
	public DepotOrientation depotOrientation;
	
	public Depot() {
		
	}
	
	public Depot(DepotType typeI, DepotOrientation orientationI, int iPosX, int iPosY) {
		super(iPosX, iPosY);
		
		depotType = typeI;
		depotOrientation = orientationI;
	}
	
	// sushi depots also count as food depots
	public static int num(List<Depot> depots, DepotType typeI) {
		int iNum = 0;
		
		for (Depot d : depots) {
			if (d.depotType == typeI ||
				(DepotType.FOOD == typeI &&
				 (DepotType.SUSHI_1 == d.depotType || DepotType.SUSHI_2 == d.depotType || DepotType.SUSHI_3 == d.depotType)))
				iNum++;
		}
		
		return(iNum);
	}
	
	/**
	 * Walks the list in order and counts down iIndex at each match, returning null when there are
	 * too few matches or iIndex is negative. For example, with [FUEL, SUSHI_2, FOOD], FOOD and
	 * index 1, SUSHI_2 drops the count from 1 to 0 and the FOOD depot is returned.
	 */
	public static Depot getDepot(List<Depot> depots, DepotType typeI, int iIndex) {
		int iNumRemaining = iIndex;
		
		for (Depot d : depots) {
			if (d.depotType == typeI ||
				(DepotType.FOOD == typeI &&
						(DepotType.SUSHI_1 == d.depotType || DepotType.SUSHI_2 == d.depotType || DepotType.SUSHI_3 == d.depotType))) {			
				
				if (0 == iNumRemaining) {
					return(d);
				}
				iNumRemaining--;
			}
		}
		
		return(null);
	}

}
