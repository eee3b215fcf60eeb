/*
 * Keeps notes in a local SQLite table, one row per note with book id, title, content and a date
 * stored as an integer.
 */
package mam.reader.ipusnas.tb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TBNote extends SQLiteOpenHelper {
	public static String TB_NAME = "TB_Note";
	private static int VERSION = 1;
	
	public TBNote(Context context) {
		// The database file takes the table name as its name.
		super(context, TB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = 	"CREATE TABLE IF NOT EXISTS " 	+ TB_NAME + 
						"( id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER, title TEXT, content TEXT, date INTEGER)";
						
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table, so stored notes are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TB_NAME);
		onCreate(db);
	}

}
