/*
 * Reads notes from the local SQLite table managed by TBNote, newest date first, either all of them
 * or only those of one book. Every read opens the database, copies each row into a Note, and
 * closes both the cursor and the database before returning, so no connection is held between
 * calls.
 */
package mam.reader.ipusnas.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import mam.reader.ipusnas.model.Note;
import mam.reader.ipusnas.tb.TBNote;

public class DBNote {

	SQLiteDatabase db;
	TBNote tbNote;

	public DBNote(Context context) {
		tbNote = new TBNote(context);
	}

	public ArrayList<Note> read() {
		return query(null);
	}

	public ArrayList<Note> readByBookId(long bookId) {
		// bookId is joined into the clause as a number; for example 42 gives "book_id = 42".
		return query("book_id = " + bookId);
	}

	ArrayList<Note> query(String whereClause) {
		ArrayList<Note> list = new ArrayList<Note>();

		db = tbNote.getReadableDatabase();
		Cursor cursor = db.query(TBNote.TB_NAME, null, whereClause, null, null, null, "date DESC");

		// columns: id, book_id, title, content, date
		while (cursor.moveToNext()) {
			Note note = new Note();
			// book_id at index 1 is skipped and never copied into the Note.
			note.setId(cursor.getLong(0));
			note.setTitle(cursor.getString(2));
			note.setContent(cursor.getString(3));
			note.setDate(cursor.getLong(4));
			list.add(note);
		}

		cursor.close();
		db.close();

		return list;
	}
}
