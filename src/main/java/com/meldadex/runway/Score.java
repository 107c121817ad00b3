/*
 * Serializable high-score record of name, city, score and difficulty whose natural order puts the
 * highest score first.
 */
package com.meldadex.runway;

import java.io.Serializable;

public class Score implements Comparable<Score>, Serializable {

	private static final long	serialVersionUID	= 142L;
	public String				name;
	public String				city;
	public int					score;
	public int					difficulty;

	public Score() {
	}

	public Score(String Name, String City, int Score, int Difficulty) {
		name = Name;
		city = City;
		score = Score;
		difficulty = Difficulty;
	}

	@Override
	public int compareTo(Score another) {
		// Reversed comparison: a sort puts 500 before 300, and equal scores compare as 0.
		return score < another.score ? 1 : (score > another.score ? -1 : 0);
	}

}
