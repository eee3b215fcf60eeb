/*
 * Lists a book's bookmarks, passed in the fragment arguments, and reports the tapped one to the
 * hosting activity. onAttach casts the activity to BookmarkFragmentListener, so a host that does
 * not implement it causes a ClassCastException. onCreateView reads the "bookmarks" list, binds it
 * to the inner adapter and registers this fragment as the item click listener. The clicked index
 * is looked up in that same list.
 */
package mam.reader.ipusnas.reader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.model.Bookmark;
import mam.reader.ipusnas.view.MocoTextView;

public class BookmarkFragment extends Fragment implements AdapterView.OnItemClickListener {
	View layout;
	ListView lv;
	ArrayList<Bookmark> bookmarks;
	BookmarkFragmentListener listener;
	
	public interface BookmarkFragmentListener {
		void onBookmarkSelected(Bookmark bookmark);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (BookmarkFragmentListener)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.bookmark_fragment, null);
		lv = (ListView)layout.findViewById(R.id.bookmark_fragment_lv);
		// The arguments must hold a "bookmarks" list; a missing key yields null, and the size call
		// below then throws.
		bookmarks = getArguments().getParcelableArrayList("bookmarks");
		String[] strings = new String[bookmarks.size()];
		int i = 0;
		for(Bookmark b : bookmarks) {
			// Joins the caption and page with no separator; for example, caption "Intro" with page
			// 5 gives "Intro5".
			strings[i] = b.getCaption() + b.getPage();
			i++;
		}
		BookmarkAdapter adapter = new BookmarkAdapter(getActivity(), R.layout.bookmark_adapter, bookmarks);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		return layout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// The click position indexes the same list the adapter displays, so positions line up one
		// to one.
		listener.onBookmarkSelected(bookmarks.get(index));
	}
	
	class BookmarkAdapter extends ArrayAdapter<Bookmark> {
		ArrayList<Bookmark> bookmarks;
		Context context;
		Holder holder;
		
		public BookmarkAdapter(Context context, int resource, ArrayList<Bookmark> bookmarks) {
			super(context, resource, bookmarks);
			this.context = context;
			this.bookmarks = bookmarks;
		}
		
		@Override
		public int getCount() {
			return bookmarks.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.bookmark_adapter, null);
				holder = new Holder();
				holder.tvTitle = (MocoTextView)convertView.findViewById(R.id.bookmark_adapter_title);
				holder.tvPage = (MocoTextView)convertView.findViewById(R.id.bookmark_adapter_page);
				convertView.setTag(holder);
			}
			
			// Rows are rebound from their stored Holder whether they were just inflated or
			// recycled.
			holder = (Holder)convertView.getTag();
			Bookmark bookmark = bookmarks.get(position);
			holder.tvTitle.setText(bookmark.getCaption());
			holder.tvPage.setText(String.valueOf(bookmark.getPage()));
			
			// The padding values are raw pixels, not density-independent units, and are applied
			// again on every bind, including recycled rows.
			convertView.setPadding(8, 4, 8, 4);
			
			return convertView;
		}
		
		class Holder {
			MocoTextView tvTitle;
			MocoTextView tvPage;
		}
	}
}
