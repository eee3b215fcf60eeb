/*
 * Lists either contents entries or bookmarks, chosen by the "show_what" argument, with each row
 * showing a title and a one-based page number. A tap looks up the row's TocOrBm in the adapter and
 * passes its page number to the host activity, which must implement PDFTocFragmentListener.
 */
package mam.reader.ipusnas.pdfreader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.model.TocOrBm;

public class PDFTocBmFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Values for the "show_what" argument. The bookmark value is never compared directly, since
	 * anything other than SHOW_TOC loads the bookmark list.
	 */
	public static int SHOW_TOC = 1;
	public static int SHOW_BOOKMARK = 2;
	
	public interface PDFTocFragmentListener{
		void onItemClick(int pageNo);
	}
	
	PDFTocFragmentListener listener;
	int showWhat = SHOW_TOC; // 1 = show TOC, 2 = show Bookmark
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PDFTocFragmentAdapter adapter = (PDFTocFragmentAdapter) parent.getAdapter();
		TocOrBm item = adapter.getItem(position);
		
		// The page passed on is the stored zero-based index, not the one-based number shown in the
		// row.
		listener.onItemClick(item.getPageNo());
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement
		// PDFTocFragmentListener.
		listener = (PDFTocFragmentListener) activity;
	}
	
	class Holder{
		TextView tvTitle;
		TextView tvPage;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.pdf_toc_bm_fragment, null);
		
		ListView listView = (ListView) view.findViewById(R.id.pdf_toc_bm_fragment_lv);
		PDFTocFragmentAdapter adapter = new PDFTocFragmentAdapter(getActivity(), R.layout.pdf_toc_bm_adapter);
		listView.setAdapter(adapter);
		
		ArrayList<TocOrBm> list = new ArrayList<TocOrBm>();
		
		Bundle bundle = getArguments();
		int show = bundle.getInt("show_what");
		if(show == SHOW_TOC)
			list = bundle.getParcelableArrayList("tocs");
		else
			list = bundle.getParcelableArrayList("bms");
		
		adapter.addAll(list);
		adapter.notifyDataSetChanged();
		
		listView.setOnItemClickListener(this);
		
		return view;
	}
	
	class PDFTocFragmentAdapter extends ArrayAdapter<TocOrBm>{
		/**
		 * Holds the row most recently bound; it is reloaded from the view's tag on every call.
		 */
		Holder holder;

		public PDFTocFragmentAdapter(Context cntxt, int resource) {
			super(cntxt, resource);
		}
		
		@Override
		public View getView(int position, View newView, ViewGroup parent) {
			View view = newView;
			
			// A new row is inflated only when the list offers no recycled view. The holder stored
			// as its tag saves repeated findViewById calls.
			if(view == null){
				view = LayoutInflater.from(getActivity()).inflate(R.layout.pdf_toc_bm_adapter, null);
				
				holder = new Holder();
				holder.tvTitle = (TextView) view.findViewById(R.id.pdf_toc_bm_adapter_tvTitle);
				holder.tvPage = (TextView) view.findViewById(R.id.pdf_toc_bm_adapter_tvPage);
				
				view.setTag(holder);
			}
			
			holder = (Holder) view.getTag();
			
			TocOrBm item = getItem(position);
			holder.tvTitle.setText(item.getTitle());
			holder.tvPage.setText(String.valueOf(item.getPageNo() + 1));
			
			return view;
		}
	}
}
