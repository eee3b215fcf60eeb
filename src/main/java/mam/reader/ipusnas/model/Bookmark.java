/*
 * Holds a reading position in a book: book id and type, chapter, paragraph and span indexes, page
 * and a caption. It can be passed between Android components as a Parcelable and sorts by page
 * number.
 */
package mam.reader.ipusnas.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Bookmark implements Parcelable, Comparable<Bookmark>{

	long bookId;
	String bookType;
	int chapterIndex;
	int spanIndex;
	int paragraphIndex;
	String caption;
	int page;

	public static String BOOK_ID = "book_id";
	public static String BOOK_TYPE = "book_type";
	public static String CHAPTER_INDEX = "chapter_id";
	public static String SPAN_INDEX = "span_index";
	public static String PARAGRAPH_INDEX = "paragraph_index";
	public static String CAPTION = "caption";
	public static String PAGE = "page";

	/**
	 * Parameters run chapter, paragraph (idx), span, which differs from the field order.
	 * createFromParcel depends on this order.
	 */
	public Bookmark(long id, String type, int chapter, int idx, int span, String caption, int page ){
		this.bookId = id;
		this.bookType = type;
		this.chapterIndex = chapter;
		this.spanIndex = span;
		this.paragraphIndex = idx;
		this.caption = caption;
		this.page = page;
	}

	public int getSpanIndex() {
		return spanIndex;
	}

	public void setSpanIndex(int spanIndex) {
		this.spanIndex = spanIndex;
	}

	public long getBookId() {
		return bookId;
	}

	/**
	 * Takes an int that widens into the long field, so ids beyond int range can be set only
	 * through the constructor.
	 */
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getBookType() {
		return bookType;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public int getParagraphIndex() {
		return paragraphIndex;
	}

	public void setParagraphIndex(int paragraphIndex) {
		this.paragraphIndex = paragraphIndex;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(bookId);
		dest.writeString(bookType);
		dest.writeInt(chapterIndex);
		dest.writeInt(paragraphIndex);
		dest.writeInt(spanIndex);
		dest.writeString(caption);
		dest.writeInt(page);
	}

	public static Parcelable.Creator<Bookmark> CREATOR = new Parcelable.Creator<Bookmark>(){
		@Override
		public Bookmark createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the reads happen in the order
			// writeToParcel wrote them.
			return new Bookmark(source.readLong(), source.readString(), source.readInt(), source.readInt(), source.readInt(), source.readString(), source.readInt());
		}

		@Override
		public Bookmark[] newArray(int size) {
			return new Bookmark[size];
		}
	};

	@Override
	public int compareTo(Bookmark another) {
		// Sorts in ascending page order, for example page 3 against page 10 gives -7, so page 3
		// comes first. Two bookmarks on the same page compare equal, whatever their chapter or
		// book.
		return this.page-another.page;
	}


}
