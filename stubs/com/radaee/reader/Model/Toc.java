// Stand-in for the customised Radaee SDK's com.radaee.reader.Model.Toc: one outline entry.
package com.radaee.reader.Model;

public class Toc {
	private String title;
	private int page;

	public String getTitle() {
		return title;
	}

	public int getPage() {
		return page;
	}
}
