package com.meldadex.runway;

import java.io.Serializable;

/***************************************************************************
	Launches and lands planes at the top of the screen
***************************************************************************/
public class Airstrip extends Pos implements Serializable {
	
	private static final long serialVersionUID = 142L;
	
	
	public Airstrip() {
		
	}
		
	public Airstrip(int iPosX) {
		// Every airstrip sits at the same y of 79.0; only the x varies.
		super(iPosX, 79.0);
	}
	
}
