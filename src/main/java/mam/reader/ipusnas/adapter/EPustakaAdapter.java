/*
 * Lists ELibrary entries with their logo, name and statistics, keeps at most one highlighted
 * selection, and asks the hosting Activity for more data when the last row of a full page is
 * drawn. The context must be an Activity backed by AksaramayaApp that implements
 * EpustakaAdapterListener. The selection lives on the ELibrary objects themselves: toggleSelected
 * flips one item and clears the rest, getView paints the highlight, and getSelectedLibrary reads
 * it back. Every text view in the Holder is optional, so one adapter can serve layouts that
 * contain different subsets of them.
 */
package mam.reader.ipusnas.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.model.elibrary.Library;
import mam.reader.ipusnas.util.Point;
import mam.reader.ipusnas.view.MocoTextView;

public class EPustakaAdapter extends ArrayAdapter<ELibrary> implements View.OnClickListener {

	
	private Context mContext;
	private int mResource;
	private Holder holder;
	private AksaramayaApp app;
	
	EpustakaAdapterListener listener;
	
	public EPustakaAdapter(Context context, int resource) {
		super(context, resource);
		mContext = (Context) context;
		app = (AksaramayaApp) ((Activity) context).getApplication();
		mResource = resource;
		listener = (EpustakaAdapterListener) context;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mResource, null);
			holder = new Holder();
			
			holder.ivCover = (ImageView) convertView.findViewById(R.id.epustaka_adapter_ivCover);
			holder.tvBooks = (MocoTextView) convertView.findViewById(R.id.epustaka_adapter_total_books);
			holder.tvName = (MocoTextView) convertView.findViewById(R.id.epustaka_adapter_tvName);
			holder.tvMembers = (MocoTextView) convertView.findViewById(R.id.epustaka_adapter_total_members);
			holder.btnMore = (MocoTextView) convertView.findViewById(R.id.epustaka_adapter_btnMore);
			holder.tvJoin = (MocoTextView) convertView.findViewById(R.id.epustaka_adapter_tvJoin);
			holder.tvBookCount = (MocoTextView) convertView.findViewById(R.id.epustaka_adapter_tvBooks);
			holder.tvCopies = (MocoTextView) convertView.findViewById(R.id.epustaka_adapter_tvCopies);
			
			convertView.setTag(holder);
		}
		
		holder = (Holder) convertView.getTag();
		final ELibrary eLibrary = getItem(position);
		
		app.getUniversalImageLoader().
								displayImage(getItem(position).getLibrary().getLogo(), holder.ivCover, 
													app.getSimpleDisplayOption(AksaramayaApp.EPUSTAKA_LOGO), 
													app.getFirstAnimationDisplay());
		
		// strip leading whitespace from the library name
		holder.tvName.setText(getItem(position).getLibrary().getName().replaceFirst("^\\s*", ""));
		
		// Each statistic view is written only if the layout has it; when the statistic is null the
		// view gets an empty string rather than keeping text from a recycled row.
		if (holder.tvBookCount != null)
		holder.tvBookCount.setText(eLibrary.getStatistic() == null ? "" : eLibrary.getStatistic().getTotalBooks() + 
									" " + 
									mContext.getResources().getString(R.string.books));
		
		if (holder.tvCopies != null)
		holder.tvCopies.setText(eLibrary.getStatistic() == null ? "" : (eLibrary.getStatistic().getTotalCopies() > 1000 ? Point.parse(eLibrary.getStatistic().getTotalCopies()) + "k" :
											eLibrary.getStatistic().getTotalCopies()) +
											" " +
				mContext.getResources().getString(R.string.copy) + ", " +
											(eLibrary.getStatistic().getTotalMembers() > 1000 ? Point.parse(eLibrary.getStatistic().getTotalMembers()) + "k" : 
												eLibrary.getStatistic().getTotalMembers()) +
												" " + 
											mContext.getResources().getString(R.string.member));
		
		if (holder.tvBooks != null) {
			holder.tvBooks.setText(eLibrary.getStatistic() == null ? "" : String.valueOf(eLibrary.getStatistic().getTotalBooks()) + " " +
					mContext.getResources().getString(R.string.collection) + ".");
		}
		
		if (holder.tvMembers != null) {
			if (eLibrary.getStatistic() != null) {
				holder.tvMembers.setText(String.valueOf(eLibrary.getStatistic().getTotalMembers()) + " " +
						mContext.getResources().getString(R.string.member) + ".");
			}
			else {
				holder.tvMembers.setText("");
			}
			
		}
		
		if (holder.btnMore != null) {
			// A focusable child in a list row stops the row from receiving item clicks, so the
			// share button is made non-focusable.
			holder.btnMore.setFocusable(false);
			holder.btnMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// At click time the item is looked up again by the captured position, and its
					// name and profile URL are shared.
					app.reportEvent("Book", "Share", getItem(position).getLibrary().getName(), 0L);
					app.shareLinkOrText((Activity) getContext(), 
										getItem(position).getLibrary().getUrlProfile(), 
										getItem(position).getLibrary().getName());
					
				}
			});
		}
		
		// Both branches set a colour, so a recycled row never keeps the previous row's highlight.
		if (eLibrary.isSelected())
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.blue));
		else 
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
		
		// This fires only when the last row is drawn and the list holds at least PER_PAGE items,
		// so a list shorter than one page never asks for more. It fires again each time that last
		// row is redrawn.
		if (position + 1 == getCount() && getCount() >= app.PER_PAGE) {
			listener.onLastEpustaka();
		}
		return convertView;
	}
	
	public void clearSelection() {
		// Clears every item's selected flag but does not notify the list, so rows repaint only on
		// their next redraw.
		for (int i = 0; i < getCount(); i++) {
			if (i != getCount())
			getItem(i).setSelected(false);
		}
	}
	
	/**
	 * Flips the item at position and then clears every other item; for example, with item 2
	 * selected, toggleSelected(2) leaves none selected, and toggleSelected(4) selects 4 and clears
	 * 2.
	 */
	public void toggleSelected(int position) {
		getItem(position).setSelected(!getItem(position).isSelected());
		
		for (int i = 0; i < getCount(); i++) {
			if (i != position)
			getItem(i).setSelected(false);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the first item in adapter order whose flag is set, or null when none is.
	 */
	public ELibrary getSelectedLibrary() {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).isSelected())
				return getItem(i);
		}
		
		return null;
	}
	
	@Override
	public void onClick(View v) {
	}
	
	class Holder {
		ImageView ivCover;
		MocoTextView tvJoin;
		MocoTextView tvBookCount;
		MocoTextView tvCopies;
		MocoTextView tvBooks;
		MocoTextView tvMembers;
		MocoTextView tvName;
		MocoTextView btnMore;
	}
	
	public interface EpustakaAdapterListener {
		void onJoin(Library library);
		void onLastEpustaka();
	}
	
}
