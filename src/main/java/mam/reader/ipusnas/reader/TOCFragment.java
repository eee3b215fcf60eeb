/*
 * Shows a book's chapter titles in a list and hands the tapped chapter to the hosting activity.
 * The chapters arrive as a parcelable list under the argument key "chapters". onCreateView builds
 * a parallel list of titles, so a row's position indexes the same Chapter in both lists.
 * onItemClick then passes that Chapter to the listener captured in onAttach.
 */
package mam.reader.ipusnas.reader;

import android.app.Activity;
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
import mam.reader.ipusnas.model.Chapter;

public class TOCFragment extends Fragment implements AdapterView.OnItemClickListener {
	ListView lv;
	ArrayList<Chapter> chapters;
	TOCFragmentListener listener;

	public interface TOCFragmentListener {
		void onChapterSelected(Chapter chapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement TOCFragmentListener, or this cast throws
		// ClassCastException when the fragment attaches.
		listener = (TOCFragmentListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.toc_fragment, null);
		lv = (ListView) layout.findViewById(R.id.toc_fragment_lv);
		chapters = getArguments().getParcelableArrayList("chapters");
		ArrayList<String> titles = new ArrayList<String>();
		for (Chapter c : chapters) {
			titles.add(c.getTitle());
		}
		lv.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.toc_fragment_item, R.id.toc_fragment_item_tvTitle, titles));
		lv.setOnItemClickListener(this);
		return layout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		listener.onChapterSelected(chapters.get(index));
	}
}
