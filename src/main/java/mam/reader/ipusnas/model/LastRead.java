/*
 * Stores the last reading position in a book: id, type, chapter and page. It is passed between
 * components as a Parcelable and sorts by page.
 */
package mam.reader.ipusnas.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LastRead implements Parcelable, Comparable<LastRead> {

    long bookId;
    String bookType;
    int page;
    int chapterIndex;

    public static String BOOK_ID = "book_id";
    public static String BOOK_TYPE = "book_type";
    public static String PAGE = "page";
    public static String CHAPTER_INDEX = "chapter_id";

    public LastRead(long id, String type, int chapter, int page) {
        this.bookId = id;
        this.bookType = type;
        this.chapterIndex = chapter;
        this.page = page;
    }

    /**
     * Leaves bookType null and chapterIndex 0.
     */
    public LastRead(long id, int page) {
        this.bookId = id;
        this.page = page;
    }

    public LastRead() {

    }


    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    protected LastRead(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is id, type, chapter, page, the same as the four-argument constructor, so
        // createFromParcel passes each read in turn. Keep both in step.
        dest.writeLong(bookId);
        dest.writeString(bookType);
        dest.writeInt(chapterIndex);
        dest.writeInt(page);
    }

    public static final Parcelable.Creator<LastRead> CREATOR = new Parcelable.Creator<LastRead>(){
        @Override
        public LastRead createFromParcel(Parcel source) {
            return new LastRead(source.readLong(), source.readString(), source.readInt(), source.readInt());
        }

        @Override
        public LastRead[] newArray(int size) {
            return new LastRead[size];
        }
    };

    @Override
    public int compareTo(LastRead another) {
        // Ascending by page, for example 5 against 12 gives -7, so page 5 sorts first. Entries on
        // the same page compare equal even if their books differ.
        return this.page - another.page;
    }
}
