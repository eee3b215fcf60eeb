/*
 * Keeps one last-read position per book in SQLite, in two tables: one for general books (type,
 * chapter and page) and one for PDFs (page only). The insert methods act as upserts: a private
 * count query checks whether the book already has a row, and the row is then inserted or updated
 * by book id. The read methods return the matching rows as a list. Every method, including the
 * count helpers, stores its connection in the shared db field, which is opened through the
 * TBLastRead helper.
 */
package mam.reader.ipusnas.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import mam.reader.ipusnas.model.LastRead;
import mam.reader.ipusnas.tb.TBLastRead;

public class DBLastRead {

	/**
	 * Reassigned by every method, including the count helpers called from the insert methods.
	 */
	SQLiteDatabase db;
	TBLastRead tbLastRead;

	public DBLastRead(Context context) {
		tbLastRead = new TBLastRead(context);
	}

	/**
	 * Saves the position of a non-PDF book and replaces any stored position for the same book id;
	 * it returns the new row id after an insert or the number of changed rows after an update.
	 */
	public long insert(LastRead lastRead) {
		ContentValues values = new ContentValues();

		values.put(LastRead.BOOK_ID, lastRead.getBookId());
		values.put(LastRead.BOOK_TYPE, lastRead.getBookType());
		values.put(LastRead.CHAPTER_INDEX, lastRead.getChapterIndex());
		values.put(LastRead.PAGE, lastRead.getPage());

		long retVal = -1;
		// The count helper sets db to a readable connection, so a writable one is opened here
		// before writing.
		if (getBookCount(lastRead.getBookId()) < 1) {
			db = tbLastRead.getWritableDatabase();
			retVal = db.insert(TBLastRead.TB_NAME, null, values);
		} else {
			db = tbLastRead.getWritableDatabase();

			// The update matches on book id alone, so every row of that book receives the new
			// type, chapter and page.
			retVal = db.update(TBLastRead.TB_NAME, values, LastRead.BOOK_ID
					+ " = ?", new String[] { String.valueOf(lastRead
					.getBookId()) });
		}

		if (retVal != -1)
			db.close();

		return retVal;
	}

	/**
	 * Runs the same upsert against the PDF table, writing only book id and page; type and chapter
	 * are not stored.
	 */
	public long insertPdf(LastRead lastRead) {

		ContentValues values = new ContentValues();

		values.put(LastRead.BOOK_ID, lastRead.getBookId());
		values.put(LastRead.PAGE, lastRead.getPage());

		long retVal = -1;
		if (getBookCountPdf(lastRead.getBookId()) < 1) {
			db = tbLastRead.getWritableDatabase();
			retVal = db.insert(TBLastRead.TB_NAME_PDF, null, values);
		} else {
			db = tbLastRead.getWritableDatabase();

			retVal = db.update(TBLastRead.TB_NAME_PDF, values, LastRead.BOOK_ID
					+ " = ?", new String[] { String.valueOf(lastRead
					.getBookId()) });
		}

		if (retVal != -1)
			db.close();

		return retVal;
	}

	/**
	 * Counts the rows for the book in the general table, and 0 selects an insert; for example, a
	 * book with one stored row gives 1, so insert updates that row.
	 */
	private int getBookCount(long bookId) {
		String selectQuery = "SELECT  * FROM " + TBLastRead.TB_NAME
				+ " where " + LastRead.BOOK_ID + "=" + bookId;
		db = tbLastRead.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		int count = cursor.getCount();
		cursor.close();

		return count;
	}

	/**
	 * Runs the same count against the PDF table.
	 */
	private int getBookCountPdf(long bookId) {
		String selectQuery = "SELECT  * FROM " + TBLastRead.TB_NAME_PDF
				+ " where " + LastRead.BOOK_ID + "=" + bookId;
		db = tbLastRead.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		int count = cursor.getCount();
		cursor.close();

		return count;
	}

	/**
	 * Because insert keeps one row per book, the list holds at most that row, and it is empty if
	 * the book was never saved; columns 1 to 4 are read by position and column 0 is skipped.
	 */
	public ArrayList<LastRead> getLastRead(long bookId) {
		ArrayList<LastRead> list = new ArrayList<LastRead>();

		db = tbLastRead.getReadableDatabase();
		String whereClause = LastRead.BOOK_ID + " = " + bookId;

		LastRead lastRead = null;

		Cursor cursor = db.query(TBLastRead.TB_NAME, null, whereClause, null,
				null, null, null);

		while (cursor.moveToNext()) {
			int bookIdDb = cursor.getInt(1);
			String bookType = cursor.getString(2);
			int chapterIndex = cursor.getInt(3);
			int page = cursor.getInt(4);

			lastRead = new LastRead(bookIdDb, bookType, chapterIndex, page);

			list.add(lastRead);
		}

		cursor.close();
		db.close();

		return list;
	}

	/**
	 * Reads columns 1 and 2 of the PDF table, book id and page, and builds each entry with the
	 * two-argument LastRead constructor.
	 */
	public ArrayList<LastRead> getLastReadPdf(long bookId) {
		ArrayList<LastRead> list = new ArrayList<LastRead>();

		db = tbLastRead.getReadableDatabase();
		String whereClause = LastRead.BOOK_ID + " = " + bookId;

		LastRead lastRead = null;

		Cursor cursor = db.query(TBLastRead.TB_NAME_PDF, null, whereClause,
				null, null, null, null);

		while (cursor.moveToNext()) {
			int bookIdDb = cursor.getInt(1);
			int page = cursor.getInt(2);

			lastRead = new LastRead(bookIdDb, page);

			list.add(lastRead);
		}

		cursor.close();
		db.close();

		return list;
	}
}
