package com.meldadex.runway;

import java.io.Serializable;

/***************************************************************************
	Lands planes at the bottom of the screen and sends them out
***************************************************************************/
public class Gate extends Pos implements Serializable {
	
	private static final long serialVersionUID = 142L;
	
	
	public Gate() {
		
	}
	
	public Gate(int iPosX) {
		// Every gate sits at the same y of 291.0, below the airstrips; only the x varies.
		super(iPosX, 291.0);
	}
	
}
