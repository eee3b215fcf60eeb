/*
 * Stores reading positions in a local SQLite database with two tables: one with book id, book
 * type, chapter index and page, and a second with only book id and page. The column names come
 * from the LastRead constants, so code that reads or writes rows must use those same keys.
 */
package mam.reader.ipusnas.tb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mam.reader.ipusnas.model.LastRead;

public class TBLastRead extends SQLiteOpenHelper {
	public static String DB_NAME = "DB_LastRead";
	public static String TB_NAME = "TB_LastRead";
	public static String TB_NAME_PDF = "TB_LastReadPdf";
	private static int VERSION = 1;
	
	public TBLastRead(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, " + LastRead.BOOK_ID + " INTEGER, "
				+ LastRead.BOOK_TYPE + " TEXT, " + LastRead.CHAPTER_INDEX + " INTEGER, " + LastRead.PAGE + " INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_NAME_PDF + "(id INTEGER PRIMARY KEY AUTOINCREMENT, " + LastRead.BOOK_ID + " INTEGER, "
				+ LastRead.PAGE + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and recreates them empty, so every saved position
		// is lost on upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + TB_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TB_NAME_PDF);
		onCreate(db);
	}

}
