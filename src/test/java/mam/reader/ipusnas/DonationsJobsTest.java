package mam.reader.ipusnas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.note.NewNoteActivity;
import mam.reader.ipusnas.note.NoteActivity;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class DonationsJobsTest {

	@Before
	public void fresh() throws Exception {
		AppDriver.server().reset();
	}

	State state() throws Exception {
		return AppDriver.server().state();
	}

	/** the notes of the side menu, from the start */
	Activity notes() throws Exception {
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		assertEquals(LandingPageActivity.class, landing.getClass());
		landing.findViewById(R.id.sliding_menu_vNotes).performClick();
		Activity notes = AppDriver.settle(landing);
		assertEquals(NoteActivity.class, notes.getClass());
		return notes;
	}

	/** delivers the result of a finished activity to the one that started it for a result */
	static Activity back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		return AppDriver.settle(parent);
	}

	static View button(View v, String text) {
		if (v instanceof Button && text.contentEquals(((Button) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}

	static Activity writeNote(Activity note, String title, String content) {
		((EditText) note.findViewById(R.id.new_note_etTitle)).setText(title);
		((EditText) note.findViewById(R.id.new_note_etContent)).setText(content);
		note.findViewById(R.id.new_note_btnDone).performClick();
		return AppDriver.settle(note);
	}

	@Test
	public void listMyNotes() throws Exception {
		state().note(2, "Catatan Budi", "bukan milik Rina");
		String texts = AppDriver.texts(notes());
		assertTrue(texts, texts.contains("BUKU UNTUK DIBACA\n3 hari yang lalu\nHikayat Negeri Awan, lalu Si Kabayan Pergi ke Kota."));
		assertFalse(texts, texts.contains("CATATAN BUDI"));
	}

	@Test
	public void addANote() throws Exception {
		Activity notes = notes();
		button(notes.getWindow().getDecorView(), "Add note").performClick();
		Activity note = AppDriver.settle(notes);
		assertEquals(NewNoteActivity.class, note.getClass());

		writeNote(note, "", "tanpa judul");
		writeNote(note, "Tanpa isi", "");
		assertFalse(note.isFinishing());
		assertEquals(1, state().notes.size());

		writeNote(note, "Daftar belanja buku", "Tiga novel dan satu atlas.");
		assertEquals("Tiga novel dan satu atlas.", state().notes.get(1).text);
		notes = back(notes, note);
		assertTrue(AppDriver.texts(notes), AppDriver.texts(notes).contains("DAFTAR BELANJA BUKU\nBaru saja\nTiga novel dan satu atlas."));
	}

	@Test
	public void editANote() throws Exception {
		Activity notes = notes();
		ListView list = notes.findViewById(R.id.note_frag_lvNotes);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity note = AppDriver.settle(notes);
		assertEquals(NewNoteActivity.class, note.getClass());
		assertEquals("Buku untuk dibaca", ((EditText) note.findViewById(R.id.new_note_etTitle)).getText().toString());

		writeNote(note, "Buku yang sudah dibaca", "Hikayat Negeri Awan.");
		assertEquals("success", ShadowToast.getTextOfLatestToast());
		assertEquals("Buku yang sudah dibaca", state().notes.get(0).title);
		notes = back(notes, note);
		assertTrue(AppDriver.texts(notes), AppDriver.texts(notes).contains("BUKU YANG SUDAH DIBACA\nBaru saja\nHikayat Negeri Awan."));
	}

	@Test
	public void deleteOrShareANote() throws Exception {
		Activity notes = notes();
		ListView list = notes.findViewById(R.id.note_frag_lvNotes);
		ImageButton more = list.getChildAt(0).findViewById(R.id.note_adapter_ibMore);

		more.performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem share = menu.getMenu().findItem(R.id.note_menu_share);
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(share);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hikayat Negeri Awan, lalu Si Kabayan Pergi ke Kota.", sent.getStringExtra(Intent.EXTRA_TEXT));

		more.performClick();
		menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.note_menu_delete));
		AppDriver.settle(notes);
		assertTrue(state().notes.isEmpty());
		assertNotNull(notes.findViewById(R.id.note_frag_tvEmptyNote));
		assertEquals(View.VISIBLE, notes.findViewById(R.id.note_frag_tvEmptyNote).getVisibility());
		assertEquals(0, list.getAdapter().getCount());
	}
}
