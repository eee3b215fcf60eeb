/*
 * Shows the notes stored on the device for one book as a list. onCreate reads the book id from the
 * "book_id" argument and creates the note database helper. onViewCreated then reads that book's
 * notes and hands them to the inner adapter, so the list is filled only once the view exists. In
 * each row, taps on the title, date or content go to showNote, and the two buttons go to
 * deleteNote and shareNote, each with that row's Note.
 */
package mam.reader.ipusnas.reader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.db.DBNote;
import mam.reader.ipusnas.model.Note;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

public class BookNoteFragment extends Fragment {
	View layout;
	ListView listView;
	long bookId;
	DBNote dbNote;
	AksaramayaApp app;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The application object is kept for logging and for the relative-time date formatting
		// used by the adapter.
		app = (AksaramayaApp)getActivity().getApplication();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments; if getArguments() returns null, this call
		// throws a NullPointerException.
		this.bookId = getArguments().getLong("book_id");
		this.dbNote = new DBNote(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.booknote_fragment, null);
		listView = (ListView)layout.findViewById(R.id.booknote_fragment_lv);
		return layout;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loading here rather than in onCreate means listView has already been assigned by
		// onCreateView when setAdapter is called.
		getNotes();
	}
	
	void getNotes() {
		app.log(this, "GET noTES");
		// If readByBookId returns null, the adapter's getCount reports zero rows, so the list
		// shows empty.
		ArrayList<Note> notes = dbNote.readByBookId(bookId);
		BookNoteAdapter adapter = new BookNoteAdapter(getActivity(), R.layout.book_note_adapter, notes);
		listView.setAdapter(adapter);
	}
	
	void showNote(Note note) {
		
	}
	
	void deleteNote(Note note) {
		
	}
	
	void shareNote(Note note) {
		
	}
	
	/**
	 * Keeps its own reference to the note list, and both getCount and getView read from it
	 * directly rather than from the ArrayAdapter's internal storage.
	 */
	class BookNoteAdapter extends ArrayAdapter<Note> {
		ArrayList<Note> notes;
		Holder holder;
		
		public BookNoteAdapter(Context context, int resource, ArrayList<Note> notes) {
			super(context, resource);
			this.notes = notes;
		}
		
		@Override
		public int getCount() {
			if(notes == null) {
				return 0;
			}
			else {
				return notes.size();
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its child views looked up only once; a recycled row reuses
			// the Holder stored in its tag.
			if(convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.book_note_adapter, null);
				holder.tvTitle = (MocoTextView)convertView.findViewById(R.id.book_note_tvTitle);
				holder.tvDate = (MocoTextView)convertView.findViewById(R.id.book_note_tvDate);
				holder.tvContent = (MocoTextView)convertView.findViewById(R.id.book_note_tvContent);
				holder.btnDelete = (MocoButton)convertView.findViewById(R.id.book_note_btnDelete);
				holder.btnShare = (MocoButton)convertView.findViewById(R.id.book_note_btnShare);
				convertView.setTag(holder);
			}
			
			holder = (Holder)convertView.getTag();
			// The click listeners below capture this note and are replaced every time a recycled
			// row is rebound, so a tap always acts on the note the row currently shows.
			Note note = notes.get(position);
			holder.tvTitle.setText(note.getTitle());
			// The date is shown through the application's relative-time formatter instead of as
			// the raw stored value.
			holder.tvDate.setText(app.getTimeAgo(note.getDate()));
			holder.tvContent.setText(note.getContent());
			
			holder.tvTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showNote(note);
				}
			});
			
			holder.tvDate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showNote(note);
				}
			});
			
			holder.tvContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showNote(note);
				}
			});
			
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteNote(note);
				}
			});
			
			holder.btnShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shareNote(note);
				}
			});
			
			return convertView;
		}
		
		class Holder {
			MocoTextView tvTitle;
			MocoTextView tvDate;
			MocoTextView tvContent;
			MocoButton btnDelete;
			MocoButton btnShare;
		}
	}
}
