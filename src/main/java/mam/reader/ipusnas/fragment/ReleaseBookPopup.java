/*
 * Presents a book from the arguments bundle with its cover, title, authors and synopsis. Pressing
 * the read button opens the app's book detail screen. onCreate fetches the application object and
 * onCreateDialog binds the bundle values to the views. The button's click handler dismisses and
 * passes the book's id and extension to AksaramayaApp.openBookDetail.
 */
package mam.reader.ipusnas.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.bookdetail.BookDetail;
import mam.reader.ipusnas.model.book.Book;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

public class ReleaseBookPopup extends DialogFragment {
	AksaramayaApp app;
	Book book;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the book field and the app reference across configuration
		// changes instead of recreating the fragment.
		setRetainInstance(true);
		// app must be set here, before onCreateDialog, which uses it to load the cover image.
		app = (AksaramayaApp)getActivity().getApplication();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		
		//Get the layout inflater
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		//Inflate and set the layout for the dialog
		View dialogView = inflater.inflate(R.layout.release_book_popup, null);
		dialogBuilder.setView(dialogView);
		
		ImageView ivCover = (ImageView)dialogView.findViewById(R.id.release_book_ivCover);
		MocoTextView tvTitle = (MocoTextView)dialogView.findViewById(R.id.release_book_popup_tvBookTitle);
		MocoTextView tvAuthors = (MocoTextView)dialogView.findViewById(R.id.release_book_popup_tvBookAuthors);
		MocoTextView tvSynopsis = (MocoTextView)dialogView.findViewById(R.id.release_book_popup_tvSynopsis);
		MocoButton btnRead = (MocoButton)dialogView.findViewById(R.id.release_book_popup_btnRead);
		
		Bundle bundle = getArguments();
		
		// The "book" parcelable is required: its cover is loaded right away and it is used again
		// on click.
		book = bundle.getParcelable("book");
		String title = bundle.getString("title");
		String authors = bundle.getString("authors");
		String synopsis = bundle.getString("synopsis");
		
		tvTitle.setText(title);
		// The authors text is prefixed with the R.string.by string and a space.
		tvAuthors.setText(getResources().getString(R.string.by) + " " + authors);
		// The synopsis is parsed as HTML, so any markup in it is rendered rather than shown as
		// text.
		tvSynopsis.setText(Html.fromHtml(synopsis));
		app.getUniversalImageLoader().displayImage(book.getCover(), ivCover, app.getSimpleDisplayOption(AksaramayaApp.BOOK_COVER), app.getFirstAnimationDisplay());
		
		btnRead.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
				AksaramayaApp app = (AksaramayaApp)( (AksaramayaApp)getActivity().getApplication());
				BookItem item = new BookItem();
				item.setBook(book);
				// The book is wrapped in a BookItem and read back out. The detail screen is opened
				// from the current activity with BookDetail.FROM_SEARCH_PAGE as its origin.
				app.openBookDetail(getActivity(), item.getBook().getId(), item.getBook().getExtension(), false, BookDetail.FROM_SEARCH_PAGE);
			}
		});
		
		return dialogBuilder.create();
	}
	
	public interface ReleaseBookPopupListener{
		public void onReadReleaseBook(Book book);
	}
}
