/*
 * Renders each ELibrary as a list row with its logo, name, available-copy count and a membership
 * marker, using a Holder stored in the row's tag so recycled rows skip the view lookups. The host
 * context is cast to an Activity to reach the AksaramayaApp, which supplies logging and image
 * loading. Tapping the row or its next button passes that row's ELibrary to the listener's onNext.
 */
package mam.reader.ipusnas.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.view.MocoTextView;

public class ChooseEPustakaAdapter extends ArrayAdapter<ELibrary> implements View.OnClickListener {

    private Context mContext;
	private int mResource;
	/**
	 * Shared across calls and reassigned from the current row's tag each time getView runs.
	 */
	private Holder holder;
	private AksaramayaApp app;
	
	/**
	 * Assigned only when the constructing context implements the callback interface, and otherwise
	 * left null.
	 */
	ChooseEPustakaAdapterListener listener;
	
	public ChooseEPustakaAdapter(Context context, int resource) {
		super(context, resource);
		mContext = (Context) context;
		app = (AksaramayaApp) ((Activity) context).getApplication();
		mResource = resource;
		
		if (context instanceof ChooseEPustakaAdapterListener)
			listener = (ChooseEPustakaAdapterListener) context;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated and its child views looked up only when no recycled view is offered.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mResource, null);
			holder = new Holder();
			
			holder.ivCover = (ImageView) convertView.findViewById(R.id.epustaka_adapter_ivCover);
			holder.tvBooks = (MocoTextView) convertView.findViewById(R.id.epustaka_adapter_total_books);
			holder.tvName = (MocoTextView) convertView.findViewById(R.id.epustaka_adapter_tvName);
			
			holder.ibNext = (ImageButton) convertView.findViewById(R.id.epustaka_adapter_ibNext);
			holder.vHasMember = convertView.findViewById(R.id.choose_library_adapter_vhasMember);
			
			convertView.setTag(holder);
		}
		
		holder = (Holder) convertView.getTag();
		final ELibrary eLibrary = getItem(position);
		
		app.log(this, eLibrary == null ? "EIB NULL" : "ELIB NOT NULL");
		app.log(this, eLibrary.getLibrary() == null ? "LIB NULL" : "LIB NOT NULL");
		app.log(this, eLibrary.getLibrary().getLogo() == null ? "LOGO NULL" : "LOg NOT NULL");
		
		// A display with a null URI comes first, so a recycled row's cover is reset before any new
		// logo is requested.
		app.getUniversalImageLoader().displayImage(null, holder.ivCover, app.getSimpleDisplayOption(AksaramayaApp.EPUSTAKA_LOGO));
		if (eLibrary.getLibrary().getLogo() != null) {
			// The suffix check is case-sensitive: "logo.png" is loaded, while "logo.PNG" or
			// "logo.gif" keeps the reset cover.
			if (eLibrary.getLibrary().getLogo().endsWith(".jpg") || eLibrary.getLibrary().getLogo().endsWith(".png") || 
					eLibrary.getLibrary().getLogo().endsWith(".jpeg")) {
						app.getUniversalImageLoader().
												displayImage(eLibrary.getLibrary().getLogo(), holder.ivCover, 
																	app.getSimpleDisplayOption(AksaramayaApp.EPUSTAKA_LOGO), 
																	app.getFirstAnimationDisplay());
			}
		}
		
		holder.tvName.setText(eLibrary.getLibrary().getName());
		
		if (eLibrary.getLibrary().getAvailableCopy() > 0) {
			holder.tvBooks.setVisibility(View.VISIBLE);
			// With 3 available copies this shows the available string, then 3, then the books
			// string, separated by spaces.
			holder.tvBooks.setText(mContext.getResources().getString(R.string.available) + 
					" " + eLibrary.getLibrary().getAvailableCopy() + " " + 
					mContext.getResources().getString(R.string.books));
		}
		else {
			holder.tvBooks.setText(mContext.getResources().getString(R.string.book_stock_run_out));
		}
		
		// The next button is treated as optional in the inflated layout.
		if (holder.ibNext != null) {
			holder.ibNext.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onNext(eLibrary);
					
				}
			});
		}
		
		// The marker is set on both branches because a recycled row may still show the previous
		// library's state.
		if (eLibrary.getLibrary().isMember())
			holder.vHasMember.setVisibility(View.VISIBLE);
		else
			holder.vHasMember.setVisibility(View.GONE);
		
		// A tap on the whole row reports the same ELibrary as the next button.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onNext(eLibrary);
				
			}
		});
				
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
	}
	
	class Holder {
		ImageView ivCover;
		MocoTextView tvName;
		MocoTextView tvBooks;
		ImageButton ibNext;
		
		View vHasMember;
	}
	
	/**
	 * Callback through which the host context receives the chosen library.
	 */
	public interface ChooseEPustakaAdapterListener {
		public void onNext(ELibrary eLibrary);
	}
	
}
