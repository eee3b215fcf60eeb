/*
 * Stores reading-position bookmarks in a local SQLite table and returns them per book. Each method
 * opens its own connection through the TBBookmark helper into the shared db field and closes it
 * when done, so each call replaces the connection held by the one before.
 */
package mam.reader.ipusnas.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import mam.reader.ipusnas.model.Bookmark;
import mam.reader.ipusnas.tb.TBBookmark;

public class DBBookmark {

	/**
	 * Helper that opens the database holding the bookmark table.
	 */
	TBBookmark tbBookmark;
	/**
	 * Holds the most recently opened connection; every method reassigns it.
	 */
	SQLiteDatabase db;

	public DBBookmark(Context context) {
		tbBookmark = new TBBookmark(context);
	}

	/**
	 * Writes each bookmark field into its column and returns the new row id, or -1 when the insert
	 * fails, in which case the connection is left open.
	 */
	public long insert(Bookmark bookmark) {
		db = tbBookmark.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(Bookmark.BOOK_ID, bookmark.getBookId());
		cv.put(Bookmark.BOOK_TYPE, bookmark.getBookType());
		cv.put(Bookmark.CHAPTER_INDEX, bookmark.getChapterIndex());
		cv.put(Bookmark.PARAGRAPH_INDEX, bookmark.getParagraphIndex());
		cv.put(Bookmark.SPAN_INDEX, bookmark.getSpanIndex());
		cv.put(Bookmark.CAPTION, bookmark.getCaption());
		cv.put(Bookmark.PAGE, bookmark.getPage());

		long retVal = db.insert(TBBookmark.TB_NAME, null, cv);

		if (retVal != -1)
			db.close();

		return retVal;
	}

	public long delete(Bookmark bookmark) {
		db = tbBookmark.getWritableDatabase();
		// A bookmark is matched on book id, type, chapter, paragraph and span together, so caption
		// and page play no part in choosing the row; the numeric values are written straight into
		// the SQL text.
		String whereClause = Bookmark.BOOK_ID + " = " + bookmark.getBookId()
				+ " AND " + Bookmark.BOOK_TYPE + " = ? AND " + Bookmark.CHAPTER_INDEX
				+ " = " + bookmark.getChapterIndex() + " AND "
				+ Bookmark.PARAGRAPH_INDEX + " = "
				+ bookmark.getParagraphIndex() + " AND " + Bookmark.SPAN_INDEX
				+ " = " + bookmark.getSpanIndex();

		// book type is bound as an argument instead of being quoted into the SQL
		int retVal = db.delete(TBBookmark.TB_NAME, whereClause,
				new String[] { String.valueOf(bookmark.getBookType()) });
		// The result is the number of rows removed, which is zero when no bookmark matched.
		if (retVal != -1)
			db.close();

		return retVal;
	}

	/**
	 * Returns every bookmark of the given book in query order, or an empty list when the book has
	 * none.
	 */
	public ArrayList<Bookmark> readAll(long bookId) {
		ArrayList<Bookmark> list = new ArrayList<Bookmark>();

		db = tbBookmark.getReadableDatabase();
		String whereClause = Bookmark.BOOK_ID + " = " + bookId;

		Bookmark bookmark = null;

		Cursor cursor = db.query(TBBookmark.TB_NAME, null, whereClause, null,
				null, null, null);

		// Columns are read by position 1 to 7, skipping column 0, so these indices must follow the
		// table's column order; with two stored rows for the book, the loop runs twice and adds
		// two Bookmark objects.
		while (cursor.moveToNext()) {
			int bookIdDb = cursor.getInt(1);
			String bookType = cursor.getString(2);
			int chapterIndex = cursor.getInt(3);
			int paragraphIndex = cursor.getInt(4);
			int spanIndex = cursor.getInt(5);
			String caption = cursor.getString(6);
			int page = cursor.getInt(7);

			bookmark = new Bookmark(bookIdDb, bookType, chapterIndex,
					paragraphIndex, spanIndex, caption, page);

			list.add(bookmark);
		}

		// The cursor is closed before the connection it reads from.
		cursor.close();
		db.close();

		return list;
	}
}
