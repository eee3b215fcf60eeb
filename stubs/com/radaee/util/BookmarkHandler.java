// Stand-in for the customised Radaee SDK's com.radaee.util.BookmarkHandler (only its bookmark records are used).
package com.radaee.util;

public class BookmarkHandler {
	public static class Bookmark {
		public int page;
		public BookmarkLabel bmLabel;
	}

	public static class BookmarkLabel {
		public String title, desc;
	}
}
