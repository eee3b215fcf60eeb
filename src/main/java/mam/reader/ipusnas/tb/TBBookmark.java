/*
 * SQLiteOpenHelper for the bookmark table, which also uses the table name as the database file
 * name. Column names come from Bookmark constants. Each row holds a book id and type, a chapter,
 * paragraph, span and page position, and a caption.
 */
package mam.reader.ipusnas.tb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mam.reader.ipusnas.model.Bookmark;

public class TBBookmark extends SQLiteOpenHelper {
	public static String TB_NAME = "TB_Bookmark";
	private static int VERSION = 1;

	public TBBookmark(Context context) {
		super(context, TB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, " + Bookmark.BOOK_ID + " INTEGER, "
				+ Bookmark.BOOK_TYPE + " TEXT, " + Bookmark.CHAPTER_INDEX + " INTEGER, " + Bookmark.PARAGRAPH_INDEX + " INTEGER, "
				+ Bookmark.SPAN_INDEX + " INTEGER, " + Bookmark.CAPTION + " TEXT, " + Bookmark.PAGE + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and every stored bookmark before recreating it.
		db.execSQL("DROP TABLE IF EXISTS " + TB_NAME);
		onCreate(db);
	}

}
