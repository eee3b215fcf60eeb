/*
 * Binds BookItem entries to list or grid cells whose behaviour depends on loadWhat, compared
 * against ShelfBookFragment's LOAD_* values. getView inflates the given layout only for a new cell
 * and caches its child views in a Holder tag. It then fills in the cover, title, statistics and
 * badges, and wires a popup menu plus delete and info controls that open a ConfirmDialogFragment
 * or other activities. Edit mode is stored on each BookItem, set through setInEditMode and redrawn
 * by notifyDataSetChanged. The Context must be an Activity that implements BookAdapterListener,
 * and a FragmentActivity when dialogs open; binding the last row of a full page calls onLastItem.
 */
package mam.reader.ipusnas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.bookdetail.SendThingToFriends;
import mam.reader.ipusnas.fragment.ConfirmDialogFragment;
import mam.reader.ipusnas.login.LoginActivity;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.report.ReportAct;
import mam.reader.ipusnas.shelf.ShelfBookFragment;
import mam.reader.ipusnas.view.MocoTextView;

public class BookAdapter extends ArrayAdapter<BookItem> {
	/**
	 * Action codes written under ConfirmDialogFragment.ACTION by the delete flows: a current book
	 * gets DELETE_CURRENT, a wanted book DELETE_WANT, and a borrow-history entry DELETE_HISTORY.
	 */
	public static int DELETE_CURRENT = 1;
	public static int DELETE_HISTORY = 2;
	public static int DELETE_WANT = 3;
	/**
	 * Public and static, so it is reachable without an adapter instance and keeps the last value
	 * written; it is set only when a current book's delete or return is requested, to the hidden
	 * per-user copy in app.getBookDirectory().
	 */
	public static File file;
    int deleteCurrent = 1;
    int deleteHistory = 2;
	ArrayList<ImageView> covers = new ArrayList<>();

    /**
     * Taken from the constructor's context by a cast; it is told to load more when the last row of
     * a full page is bound.
     */
    private BookAdapterListener        listener;
	private int                        resource;
	private boolean                    inEditMode;
	private int                        loadWhat;
	private Activity                   mContext;
	private AksaramayaApp              app;
	/**
	 * One Holder field shared by every getView call; each call reassigns it from the cell's tag.
	 */
	private Holder                     holder;
    private BookAdapterActionListener  bookAdapterActionListener;
    /**
     * Divisor for the cover width when rescale is on, so it must not be zero then.
     */
    private int columnCount;
    private boolean rescale;

	/**
	 * The context is cast to Activity, its application to AksaramayaApp, and itself to
	 * BookAdapterListener, so a context of any other type throws ClassCastException here; the
	 * adapter starts empty.
	 */
	public BookAdapter(Context context, int resource, int loadWhat, int columnCount) {
		super(context, resource);
		mContext             = (Activity) context;
		app                   = (AksaramayaApp) mContext.getApplication();
		this.resource         = resource;
		this.loadWhat         = loadWhat;
        this.columnCount = columnCount;
		listener              = (BookAdapterListener) context;
        rescale = true;
	}

    /**
     * When false, getView leaves the cover height from the layout unchanged.
     */
    public void setRescale(boolean rescale) {
        this.rescale = rescale;
    }

    /**
     * The click listeners read this field when tapped, not when bound, so a change also affects
     * menus and deletes on cells already shown.
     */
    public void setLoadWhat(int loadWhat) {
        this.loadWhat = loadWhat;
    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views absent from a given layout resource come back null from findViewById, which is why
		// most later blocks null-check the holder fields.
		if (convertView == null) {
			convertView 			  = LayoutInflater.from(mContext).inflate(resource, null);
			holder      			  = new Holder();
			holder.ivCover = (ImageView) convertView.findViewById(R.id.book_item_ivCover);
			holder.ivIsFreeBooks = (ImageView) convertView.findViewById(R.id.book_item_ivIsFree);
			holder.tvTitle        	  = (MocoTextView) convertView.findViewById(R.id.book_item_tvTitle);
			holder.tvAuthors          = (MocoTextView) convertView.findViewById(R.id.book_item_tvAuthor);
			holder.tvTotalReads       = (MocoTextView) convertView.findViewById(R.id.book_item_tvReadTotal);
			holder.tvTotalReviews     = (MocoTextView) convertView.findViewById(R.id.book_item_tvReviewTotal);
			holder.tvTotalWant        = (MocoTextView) convertView.findViewById(R.id.book_item_tvWantTotal);
			holder.ivInfo             = (ImageView) convertView.findViewById(R.id.book_item_ivInfo);
			holder.tvInfo             = (MocoTextView) convertView.findViewById(R.id.book_item_tvInfo);
			holder.btnMore            = (ImageButton)convertView.findViewById(R.id.book_item_btnMore);
			holder.content      	  = convertView.findViewById(R.id.book_item_panel_content);
			holder.info      	  = convertView.findViewById(R.id.book_item_panel_info);
			holder.tvPercent          = (MocoTextView) convertView.findViewById(R.id.book_item_tvPercent);
			holder.tvPercentSymbol    = (MocoTextView) convertView.findViewById(R.id.book_item_tvPercentSymbol);
			holder.tvExpires          = (MocoTextView) convertView.findViewById(R.id.book_item_tvExpiredIn);
			holder.tvCloseInfo        = (MocoTextView) convertView.findViewById(R.id.book_item_tvCloseInfo);
			holder.ivHasQueue         = (ImageView) convertView.findViewById(R.id.book_item_ivQueue);
			holder.tvTotalReadsAndReviews = (MocoTextView) convertView.findViewById(R.id.book_item_tvTotalReadsAndReviews);
			holder.tvTotalQueue = (MocoTextView) convertView.findViewById(R.id.book_item_tvTotalQueue);
			holder.tvExpired = (MocoTextView) convertView.findViewById(R.id.book_item_tvExpired);
			holder.vDelete = convertView.findViewById(R.id.book_item_vDelete);
			holder.tvType      = (MocoTextView) convertView.findViewById(R.id.book_item_tvType);
			holder.ivIconType = (ImageView) convertView.findViewById(R.id.book_item_ivIconType);
			holder.vAudio = convertView.findViewById(R.id.book_item_vAudio);
			holder.vBook = convertView.findViewById(R.id.book_item_vBook);
			holder.ivCover2 = (ImageView) convertView.findViewById(R.id.book_item_ivCover2);
			holder.tvDLS = (MocoTextView) convertView.findViewById(R.id.book_item_tvDLS);
			holder.tvDLS2 = (MocoTextView) convertView.findViewById(R.id.book_item_tvDLS2);
			convertView.setTag(holder);
		}

        // Cover height comes from the parent width, for example a parent of 1080 px with 3 columns
        // gives width 1080 / 3 - 30 = 330 and height 330 + 110 = 440.
        if(rescale) {
            final int sw = parent.getWidth();
            int width = sw / columnCount - 30;
            int height = width + width / 3;
            app.log(this, "height : " + columnCount);
            holder.ivCover.getLayoutParams().height = height;
        }
        // Recovers the Holder of this cell, which may be a recycled one.
        holder = (Holder) convertView.getTag();

		final BookItem book = getItem(position);

		// Checked for in edit book larashelf mode or not
		if(book.isInEditMode()){
			// The percentage is shown only for current books and is cut to an int, so 72.9 reads
			// as "72".
			if(holder.info != null) {
				holder.info.setVisibility(View.VISIBLE);
				if(loadWhat == ShelfBookFragment.LOAD_CURRENT_BOOK) {
					holder.tvPercent        .setVisibility(View.VISIBLE);
					holder.tvPercent        .setText(String.valueOf((int)book.getItem().getReadPrecentage()));
				}
				else {
					holder.tvPercent        .setVisibility(View.GONE);
				}
			}
		}else {
			if(holder.info != null)holder.info.setVisibility(View.GONE);
		}

		if(holder.btnMore != null){
			// A focusable button inside a list row would stop the row itself from receiving item
			// clicks, so focus is turned off.
			holder.btnMore.setFocusable(false);
			holder.btnMore.	setOnClickListener(new View.OnClickListener() {

				public void onClick(final View view) {
					PopupMenu pm = new PopupMenu(getContext(), view);
					app.log(this, "" + loadWhat);

					// The menu resource depends on loadWhat and connectivity: current books get
					// the current menu or its no-connection variant, wanted and history books get
					// a delete-only menu, and anything else gets the general menu or its
					// no-connection variant.
					if(loadWhat == ShelfBookFragment.LOAD_CURRENT_BOOK) {
                        if(app.isConnReachable()) {
                            pm.getMenuInflater().inflate(R.menu.book_item_menu_current, pm.getMenu());
                        }else{
                            pm.getMenuInflater().inflate(R.menu.book_item_menu_current_no_conn, pm.getMenu());
                        }
                    }
					else if (loadWhat == ShelfBookFragment.LOAD_WANTED_BOOK ||
                            loadWhat == ShelfBookFragment.LOAD_BORROW_HISTORY){
						pm.getMenuInflater().inflate(R.menu.book_item_only_delete, pm.getMenu());
					}
					else {
                        if(app.isConnReachable())
                            pm.getMenuInflater().inflate(R.menu.book_item_menu, pm.getMenu());
                        else
                            pm.getMenuInflater().inflate(R.menu.book_item_menu_no_conn, pm.getMenu());
					}

					pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

						public boolean onMenuItemClick(MenuItem item) {
							// position is captured at bind time and getItem(position) is read when
							// the item is tapped.
							switch (item.getItemId()) {
								case R.id.book_item_menu_share:
									app.reportEvent("Book", "Share", getItem(position).getBook().getTitle(), 0L);
									app.shareLinkOrText((Activity) getContext(), getItem(position).getBook().getUrlProfile(), getItem(position).getBook().getTitle());
									break;
								case R.id.book_item_menu_recommend: {
									// Recommending needs a signed-in user; otherwise LoginActivity
									// is started for a result with LOGIN_REQUEST_CODE.
									if(app.isLoggedIn()) {
										Intent intent = new Intent(mContext, SendThingToFriends.class);
										intent.putExtra(SendThingToFriends.BUNDLE_PARAMS_SEND_WHAT, SendThingToFriends.SEND_BOOK_RECOMMENDATION);
										intent.putExtra(SendThingToFriends.BUNDLE_PARAMS_BOOK_ITEM, getItem(position));
										((Activity) getContext()).startActivity(intent);
									}else{
										Intent intent = new Intent(mContext, LoginActivity.class);
										((Activity)getContext()).startActivityForResult(intent, AksaramayaApp.LOGIN_REQUEST_CODE);
									}
									break;
								}
								case R.id.book_item_menu_delete:{
									ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
									Bundle bundle = new Bundle();
									// The ID sent depends on the list: current and history books
									// use book.getItem().getId(), wanted books use
									// book.getQueue().getId(); for any other loadWhat, only TITLE
									// and POSITION go into the bundle.
									if (loadWhat == ShelfBookFragment.LOAD_CURRENT_BOOK) {
										bundle.putInt(ConfirmDialogFragment.ACTION, DELETE_CURRENT);
										bundle.putLong(ConfirmDialogFragment.ID, book.getItem().getId());
										bundle.putString(ConfirmDialogFragment.MESSAGE, mContext.getResources().getString(R.string.are_you_sure_return));
										// Keeps the text after the last slash, so "a/b/book.epub"
										// becomes "book.epub" and a path with no slash stays whole
										// (lastIndexOf gives -1, so substring starts at 0);
										// getOut() must not be null here.
										String name = getItem(position).getItem().getOut();
										name = name.substring(name.lastIndexOf("/")+1, name.length());
										// With stored email E this names the file ".E_book.epub";
										// a missing email gives "._book.epub".
										file = new File(
                                                app.getBookDirectory(),
												"." + app.getSharedPreferences().getString("email", "") + "_" + name);
									}
									if (loadWhat == ShelfBookFragment.LOAD_WANTED_BOOK) {
										bundle.putInt(ConfirmDialogFragment.ACTION, DELETE_WANT);
										bundle.putLong(ConfirmDialogFragment.ID, book.getQueue().getId());
										bundle.putString(ConfirmDialogFragment.MESSAGE, mContext.getResources().getString(R.string.are_you_sure_delete));
									}
									if (loadWhat == ShelfBookFragment.LOAD_BORROW_HISTORY) {
										bundle.putInt(ConfirmDialogFragment.ACTION, DELETE_HISTORY);
										bundle.putLong(ConfirmDialogFragment.ID, book.getItem().getId());
										bundle.putString(ConfirmDialogFragment.MESSAGE, mContext.getResources().getString(R.string.are_you_sure_delete));
									}
									bundle.putString(ConfirmDialogFragment.TITLE, mContext.getResources().getString(R.string.confirm));
									bundle.putInt(ConfirmDialogFragment.POSITION, position);
									confirmDialogFragment.setArguments(bundle);
									// Requires the context to be a FragmentActivity; the dialog is
									// added under the tag "confirm".
									confirmDialogFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "confirm");
									break;
								}
								case R.id.book_item_menu_report: {
									if(app.isLoggedIn()) {
										Intent intent = new Intent(mContext, ReportAct.class);
										// Report also requires sign-in and sends the book id with
										// type "books".
										intent.putExtra("id", book.getBook().getId());
										intent.putExtra("type", "books");
										((Activity) getContext()).startActivity(intent);
									}else{
										Intent intent = new Intent(mContext, LoginActivity.class);
										((Activity)getContext()).startActivityForResult(intent, AksaramayaApp.LOGIN_REQUEST_CODE);
									}
									break;
								}
								default:
									break;
							}
							// Returns true for every item, including unhandled ids, so the menu
							// event always counts as consumed.
							return true;
						}
					});
					pm.show();
				}
			});
		}

		if(holder.ivInfo != null && holder.tvInfo != null) {
            // Tapping the info icon or text puts only current books into edit mode, then rebinds
            // so the info overlay appears.
            if(loadWhat == ShelfBookFragment.LOAD_CURRENT_BOOK) {
				holder.tvInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setInEditMode(position, true);
						notifyDataSetChanged();
					}
				});
				holder.ivInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setInEditMode(position, true);
						notifyDataSetChanged();
					}
				});
			}
		}

		// Leaves edit mode for this row and rebinds so the overlay hides.
		if(holder.tvCloseInfo != null) {
			holder.tvCloseInfo.setFocusable(false);
			holder.tvCloseInfo.setFocusableInTouchMode(false);
			holder.tvCloseInfo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					setInEditMode(position, false);
					notifyDataSetChanged();
				}
			});
		}

		// Same confirm-dialog flow as the menu's delete item, including setting the static file
		// for current books.
		if(holder.vDelete != null) {
			holder.vDelete.setFocusable(false);
			holder.vDelete.setFocusableInTouchMode(false);
			holder.vDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
					Bundle bundle = new Bundle();
					if (loadWhat == ShelfBookFragment.LOAD_CURRENT_BOOK) {
						bundle.putInt(ConfirmDialogFragment.ACTION, DELETE_CURRENT);
						bundle.putLong(ConfirmDialogFragment.ID, book.getItem().getId());
						bundle.putString(ConfirmDialogFragment.MESSAGE, mContext.getResources().getString(R.string.are_you_sure_return));
						String name = getItem(position).getItem().getOut();
						name = name.substring(name.lastIndexOf("/")+1, name.length());
						file = new File(
								app.getBookDirectory(),
								"." + app.getSharedPreferences().getString("email", "") + "_" + name);
					}
					if (loadWhat == ShelfBookFragment.LOAD_WANTED_BOOK) {
						bundle.putInt(ConfirmDialogFragment.ACTION, DELETE_WANT);
						bundle.putLong(ConfirmDialogFragment.ID, book.getQueue().getId());
						bundle.putString(ConfirmDialogFragment.MESSAGE, mContext.getResources().getString(R.string.are_you_sure_delete));
					}
					if (loadWhat == ShelfBookFragment.LOAD_BORROW_HISTORY) {
						bundle.putInt(ConfirmDialogFragment.ACTION, DELETE_HISTORY);
						bundle.putLong(ConfirmDialogFragment.ID, book.getItem().getId());
						bundle.putString(ConfirmDialogFragment.MESSAGE, mContext.getResources().getString(R.string.are_you_sure_delete));
					}
					bundle.putString(ConfirmDialogFragment.TITLE, mContext.getResources().getString(R.string.confirm));
					bundle.putInt(ConfirmDialogFragment.POSITION, position);
					confirmDialogFragment.setArguments(bundle);
					confirmDialogFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "confirm");
				}
			});
		}

		if(holder.tvExpired != null) {
			if(book.getItem() != null) {
				// Shown only when the item has a non-empty end value; the text is the expired
				// label followed by getRemainingDays().
				if (book.getItem().getEnd() != null && book.getItem().getEnd().length()  > 0) {
					holder.tvExpired.setText(mContext.getString(R.string.expired) + " " + book.getItem().getRemainingDays());
					holder.tvExpired.setVisibility(View.VISIBLE);
				}
				else {
					holder.tvExpired.setVisibility(View.GONE);
				}
			}
		}

		// Extensions ending in mp3 or mp4 switch to the audio panel and load the cover into
		// ivCover2; a null or other extension uses the book panel and ivCover.
		if(book.getBook().getExtension() != null && (book.getBook().getExtension().endsWith("mp3") || book.getBook().getExtension().endsWith("mp4"))){
			holder.vAudio.setVisibility(View.VISIBLE);
			holder.vBook.setVisibility(View.GONE);
			app.getUniversalImageLoader().displayImage(book.getBook().getCover(), holder.ivCover2, app.getSimpleDisplayOption(AksaramayaApp.BOOK_COVER),
					app.getFirstAnimationDisplay());
		}else {
			holder.vAudio.setVisibility(View.GONE);
			holder.vBook.setVisibility(View.VISIBLE);
			app.getUniversalImageLoader().displayImage(book.getBook().getCover(), holder.ivCover, app.getSimpleDisplayOption(AksaramayaApp.BOOK_COVER),
					app.getFirstAnimationDisplay());
		}
		holder.tvTitle.setText(book.getBook().getTitle());
		holder.tvAuthors.setText(book.getBook().getAuthors());
		// Statistics are optional per book; with totalBorrow 12 this shows "12 " plus the reader
		// string plus " .".
		if(holder.tvTotalReads != null && book.getStatistic() != null) {
			holder.tvTotalReads.setText(book.getStatistic().getTotalBorrow() + " " + mContext.getResources().getString(R.string.reader) + " .");
		}
		if(holder.tvTotalReviews != null && book.getStatistic() != null) {
			holder.tvTotalReviews.setText(" " + book.getStatistic().getTotalReviews() + " " + mContext.getResources().getString(R.string.review) + " .");
		}

		if(holder.tvTotalWant != null && book.getStatistic() != null) {
			holder.tvTotalWant   .setText(String.valueOf(book.getStatistic().getTotalWishlist()));
		}

		if(holder.ivIsFreeBooks != null) {
			// The free-book badge is hidden for every row.
			holder.ivIsFreeBooks.setVisibility(View.GONE);
		}

		if(holder.ivHasQueue != null && book.getStatistic() != null) {
			// The queue icon is active or inactive depending on whether the book has a queue.
			if(book.getStatistic().isHasQueue())
				 holder.ivHasQueue.setImageResource(R.drawable.queue);
			else holder.ivHasQueue.setImageResource(R.drawable.queue_inactive);
		}

		if(holder.tvTotalQueue != null && book.getStatistic() != null) {
			holder.tvTotalQueue.setText(String.valueOf(book.getStatistic().getTotalQueues()));
		}

		if(holder.tvTotalReadsAndReviews != null && book.getStatistic() != null) {
			holder.tvTotalReadsAndReviews.setText(book.getStatistic().getTotalBorrow() + " " + mContext.getResources().getString(R.string.reader) +
					". " + book.getStatistic().getTotalReviews() + " " + mContext.getResources().getString(R.string.review));
		}

		// The label is "Audio" with a headset icon for mp3 and "Video" with a play icon for mp4;
		// otherwise both are hidden, and ivIconType is assumed present whenever tvType is.
		if(holder.tvType != null){
				if(book.getBook().getExtension() != null){
					if(book.getBook().getExtension().endsWith("mp3")){
						holder.tvType.setVisibility(View.VISIBLE);
						holder.ivIconType.setVisibility(View.VISIBLE);
						holder.tvType.setText("Audio");
						holder.ivIconType.setImageResource(R.drawable.ic_headset);
					}else if(book.getBook().getExtension().endsWith("mp4")){
						holder.tvType.setVisibility(View.VISIBLE);
						holder.ivIconType.setVisibility(View.VISIBLE);
						holder.tvType.setText("Video");
						holder.ivIconType.setImageResource(R.drawable.ic_play2);
					}else{
						holder.tvType.setVisibility(View.GONE);
						holder.ivIconType.setVisibility(View.GONE);
					}
				}else {
					holder.tvType.setVisibility(View.GONE);
					holder.ivIconType.setVisibility(View.GONE);
				}
		}

		if(holder.tvDLS != null && holder.tvDLS2 != null){
			// The DLS labels show only when book.isDLSBook() is true.
			if(book.isDLSBook()){
				holder.tvDLS.setVisibility(View.VISIBLE);
				holder.tvDLS2.setVisibility(View.VISIBLE);
			}else{
				holder.tvDLS.setVisibility(View.GONE);
				holder.tvDLS2.setVisibility(View.GONE);
			}
		}

		// Paging trigger: with PER_PAGE 20 and 20 items, binding position 19 calls onLastItem,
		// while 15 items never trigger it; each time the last cell is bound again it fires again.
		if(position + 1 == getCount() && getCount() >= app.PER_PAGE) {
			app.log(this, "LISTNER " + (listener == null ? "NULL" : "NOT NULL"));
			listener.onLastItem(loadWhat);
		}

		return convertView;
	}

    public int loadWhat() {
        return loadWhat;
    }

	/**
	 * Only changes the item's flag; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setInEditMode(int position, boolean inEditMode){
		getItem(position).setInEditMode(inEditMode);
	}

	public boolean isInEditMode(int position){
		return getItem(position).isInEditMode();
	}

	/**
	 * Cached child views of one cell, stored as the cell's tag; fields stay null when the layout
	 * lacks that view.
	 */
	private class Holder{
		private ImageView ivCover, ivInfo;
        private ImageView ivIsFreeBooks;
        private ImageView ivHasQueue;
		private MocoTextView tvTitle, tvAuthors, tvTotalReads, tvTotalReviews, tvTotalWant;
		private MocoTextView tvPercent, tvPercentSymbol, tvExpires, tvInfo, tvCloseInfo;
		private MocoTextView tvTotalReadsAndReviews, tvTotalQueue, tvExpired;
		private ImageButton btnMore;

		private View info, content;
		private View vDelete;

		private MocoTextView tvType;
		private ImageView ivIconType;

		private View vAudio;

		private View vBook;
		private ImageView ivCover2;
		private MocoTextView tvDLS, tvDLS2;

	}

    public interface BookAdapterActionListener{
        void onDelete(long bookId);
    }

	/**
	 * Builds a new list in adapter order; the BookItem objects in it are the same references the
	 * adapter holds.
	 */
	public ArrayList<BookItem> getAll() {
		ArrayList<BookItem> data = new ArrayList<BookItem>();
		for(int i=0; i<getCount(); i++) {
			data.add(getItem(i));
		}

		return data;
	}

	public void getCover(int position) {
	}

	/**
	 * Implemented by the host Activity; it receives the adapter's loadWhat at the time the last
	 * row is bound.
	 */
	public interface BookAdapterListener {
		void onLastItem(int loadWhat);
	}
}
