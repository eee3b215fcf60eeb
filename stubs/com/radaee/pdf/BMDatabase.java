// Stand-in for the Radaee PDF SDK's com.radaee.pdf.BMDatabase: page bookmarks per PDF file, kept in SQLite.
package com.radaee.pdf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class BMDatabase {
	private SQLiteDatabase db;
	private final ArrayList<String> recs = new ArrayList<String>();

	public boolean OpenOrCreate(String db_path) {
		boolean opened = true;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(db_path, null);
		} catch (Exception e) {
			db = SQLiteDatabase.create(null); // the file can't be made: keep them in memory
			opened = false;
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS bookmarks (path TEXT, name TEXT, page INTEGER)");
		return opened;
	}

	/** a handle for the bookmarks of one PDF file */
	public long RecOpen(String pdf_path) {
		if (!recs.contains(pdf_path))
			recs.add(pdf_path);
		return recs.indexOf(pdf_path);
	}

	public int RecGetCount(long rec) {
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM bookmarks WHERE path=?", new String[] { recs.get((int) rec) });
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	public String RecItemGetName(long rec, int index) {
		Cursor c = item(rec, index);
		String name = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return name;
	}

	public int RecItemGetPage(long rec, int index) {
		Cursor c = item(rec, index);
		int page = c.moveToFirst() ? c.getInt(1) : -1;
		c.close();
		return page;
	}

	public boolean RecItemInsert(long rec, String name, int page) {
		ContentValues values = new ContentValues();
		values.put("path", recs.get((int) rec));
		values.put("name", name);
		values.put("page", page);
		return db.insert("bookmarks", null, values) >= 0;
	}

	public boolean RecItemRemove(long rec, int index) {
		Cursor c = item(rec, index);
		boolean found = c.moveToFirst();
		if (found)
			db.delete("bookmarks", "rowid=?", new String[] { c.getString(2) });
		c.close();
		return found;
	}

	private Cursor item(long rec, int index) {
		return db.rawQuery("SELECT name, page, rowid FROM bookmarks WHERE path=? ORDER BY page, rowid LIMIT 1 OFFSET " + index,
				new String[] { recs.get((int) rec) });
	}
}
