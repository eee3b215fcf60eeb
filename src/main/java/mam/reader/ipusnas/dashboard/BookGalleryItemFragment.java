/*
 * Draws one gallery page with a book item's cover and title, and hands that book item to the host
 * activity when tapped. The item must be set through setBookItem before the view is created,
 * because it is kept only in a field. When it is null, the page shows the bare layout and ignores
 * taps. The host activity must implement BookGalleryListener, or onAttach throws
 * ClassCastException.
 */
package mam.reader.ipusnas.dashboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.view.MocoTextView;

public class BookGalleryItemFragment extends Fragment implements View.OnClickListener {
	BookItem bookItem;
	BookGalleryListener listener;
	AksaramayaApp app;

	public interface BookGalleryListener {
		void onOpenBookGallery(BookItem bookItem);
	}

	public void setBookItem(BookItem bookItem) {
		this.bookItem = bookItem;
	}

	public BookItem getBookItem() {
		return bookItem;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = (AksaramayaApp) activity.getApplication();
		listener = (BookGalleryListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.book_gallery_item, container, false);
		if (bookItem != null) {
			ImageView ivCover = (ImageView) layout.findViewById(R.id.book_gallery_item_ivCover);
			app.getUniversalImageLoader().displayImage(bookItem.getBook().getCover(), ivCover,
					app.getSimpleDisplayOption(AksaramayaApp.BOOK_COVER), app.getFirstAnimationDisplay());
			((MocoTextView) layout.findViewById(R.id.book_gallery_item_tvTitle)).setText(bookItem.getBook().getTitle());
			// The click listener is set only when an item exists, so onClick from this view never
			// passes a null item.
			layout.setOnClickListener(this);
		}
		return layout;
	}

	@Override
	public void onClick(View v) {
		listener.onOpenBookGallery(bookItem);
	}
}
