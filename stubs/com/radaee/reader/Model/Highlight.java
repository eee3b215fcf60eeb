// Stand-in for the customised Radaee SDK's com.radaee.reader.Model.Highlight: a highlight/underline/strike-out annotation.
package com.radaee.reader.Model;

public class Highlight {
	private int page, type, color, indexInPage;
	private String text, notes;

	public int getPage() {
		return page;
	}

	public int getType() {
		return type;
	}

	public int getColor() {
		return color;
	}

	public int getIndexInPage() {
		return indexInPage;
	}

	public String getText() {
		return text;
	}

	public String getNotes() {
		return notes;
	}
}
