/*
 * List fragment that shows either a PDF's table of contents or its bookmarks, both as TocOrBm
 * items, and reports the tapped item's page to the host activity. The host must implement
 * PDFTocFragmentListener, or the cast in onAttach fails. onCreateView chooses the "tocs" or "bms"
 * argument list according to "show_what" and fills the adapter from it. onItemClick reads the
 * clicked item back from the adapter and passes its page number on.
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
import mam.reader.ipusnas.model.TocOrBm;
import mam.reader.ipusnas.view.MocoTextView;

public class PDFTocFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * These are the accepted "show_what" values; any value other than SHOW_TOC selects the
	 * bookmark list.
	 */
	public static int SHOW_TOC = 1, SHOW_BOOKMARK = 2;
	PDFTocFragmentListener listener;
	int showWhat = SHOW_TOC;
	
	public interface PDFTocFragmentListener {
		void onItemClick(int selectedPage);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PDFTocFragmentAdapter adapter = (PDFTocFragmentAdapter)parent.getAdapter();
		TocOrBm toc = (TocOrBm)adapter.getItem(position);
		// The stored page number is passed on unchanged, while the row displays that number plus
		// one.
		listener.onItemClick(toc.getPageNo());
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (PDFTocFragmentListener)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.pdf_toc_bm_fragment,null);
		ListView lv = (ListView)view.findViewById(R.id.pdf_toc_bm_fragment_lv);
		PDFTocFragmentAdapter adapter = new PDFTocFragmentAdapter(getActivity(), R.layout.pdf_toc_bm_adapter);
		lv.setAdapter(adapter);
		ArrayList<TocOrBm> showed = new ArrayList<TocOrBm>();
		Bundle bundle = getArguments();
		// A missing "show_what" key reads as 0, which does not equal SHOW_TOC, so the bookmark
		// list is used.
		int show = bundle.getInt("show_what");
		if ( show == SHOW_TOC )
			showed = bundle.getParcelableArrayList("tocs");
		else
			showed = bundle.getParcelableArrayList("bms");
		adapter.addAll(showed);
		adapter.notifyDataSetChanged();
		lv.setOnItemClickListener(this);
		return view;
	}
	
	class PDFTocFragmentAdapter extends ArrayAdapter<TocOrBm> {
		Holder holder;
		public PDFTocFragmentAdapter(Context context, int resource) {
			super(context, resource);
		}
		
		public View getView(int position, View view, ViewGroup parent) {
			if(view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.pdf_toc_adapter, null);
				holder = new Holder();
				holder.tvTitle = (MocoTextView)view.findViewById(R.id.pdf_toc_adapter_title);
				holder.tvPage = (MocoTextView)view.findViewById(R.id.pdf_toc_adapter_page);
				view.setTag(holder);
			}
			holder = (Holder)view.getTag();
			TocOrBm toc = getItem(position);
			holder.tvTitle.setText(toc.getTitle());
			// The page shown is one more than the stored value; for example, a stored page 0
			// displays as "1".
			holder.tvPage.setText(String.valueOf(toc.getPageNo()+1));
			return view;
		}
	}
	
	class Holder {
		MocoTextView tvTitle;	
		MocoTextView tvPage;
	}
}
