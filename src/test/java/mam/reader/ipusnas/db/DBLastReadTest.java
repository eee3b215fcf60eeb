/*
 * Checks that DBLastRead keeps one last-read row per book for both PDFs and EPUBs. A second insert
 * for the same book replaces the stored position, and another book's row stays separate.
 */
package mam.reader.ipusnas.db;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mam.reader.ipusnas.model.LastRead;

@RunWith(RobolectricTestRunner.class)
public class DBLastReadTest {

	@Test
	public void insertingTheSameBookTwiceUpdatesItsRow() {
		DBLastRead db = new DBLastRead(RuntimeEnvironment.getApplication());

		db.insertPdf(new LastRead(5, 3));
		db.insertPdf(new LastRead(5, 9));
		// Book 6 gets its own row, so getting exactly one row back for book 5 shows that rows are
		// filtered by book.
		db.insertPdf(new LastRead(6, 1));
		ArrayList<LastRead> pdf = db.getLastReadPdf(5);
		assertEquals(1, pdf.size());
		assertEquals(9, pdf.get(0).getPage());

		db.insert(new LastRead(5, "epub", 2, 4));
		db.insert(new LastRead(5, "epub", 3, 1));
		ArrayList<LastRead> epub = db.getLastRead(5);
		assertEquals(1, epub.size());
		assertEquals(3, epub.get(0).getChapterIndex());
	}
}
