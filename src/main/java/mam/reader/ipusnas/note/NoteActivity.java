/*
 * Hosts NoteFragment and passes it the bundle from the intent's "data" extra. It routes the
 * fragment's callbacks: viewing a note opens NewNoteActivity in edit mode, and the add button
 * opens it in create mode. Whenever any activity started from here returns, the fragment reloads,
 * whatever the request or result code.
 */
package mam.reader.ipusnas.note;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.landingpage.NoteFragment;
import mam.reader.ipusnas.model.Note;

public class NoteActivity extends FragmentActivity implements NoteFragment.NoteAdapterListener {
	public static int REQUEST_NEW_NOTE = 23423;
	public static int REQUEST_EDIT_NOTE = 3333;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_activity);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		frg = new NoteFragment();
		frg.setArguments(getIntent().getBundleExtra("data"));
		transaction.replace(R.id.review_activity_container, frg);
		transaction.commit();
	}
	
	/**
	 * Kept so onActivityResult can call reload; it is assigned in onCreate, before any result can
	 * arrive.
	 */
	NoteFragment frg; 

	@Override
	public void onDeleteNote(Note note) {
	}

	@Override
	public void onViewNote(Note note) {
		Intent i = new Intent(NoteActivity.this, NewNoteActivity.class);
		i.putExtra("note", note);
		// onActivityResult does not check request codes, so 123 here and REQUEST_NEW_NOTE in
		// addNote lead to the same reload.
		startActivityForResult(i, 123);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		frg.reload();
	}
	
	public void addNote(View v) {
		Intent intent = new Intent(NoteActivity.this, NewNoteActivity.class);
		startActivityForResult(intent, REQUEST_NEW_NOTE);
	}

	public void back(View view) {
		finish();
	}

}
