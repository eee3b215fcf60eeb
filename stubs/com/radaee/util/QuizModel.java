// Stand-in for the customised Radaee SDK's com.radaee.util.QuizModel: a quiz embedded in a book.
package com.radaee.util;

public class QuizModel {
	private String id_quiz, title_quiz;

	public String getId_quiz() {
		return id_quiz;
	}

	public String getTitle_quiz() {
		return title_quiz;
	}
}
