/*
 * Shows a page of purchase history: top-up and usage totals, one list row per purchase, and
 * previous and next buttons. The fragment fetches nothing itself. Its host activity is told once
 * the views exist, then pushes data in through setPurchaseHistories, setTitle and the hide-button
 * methods. Rows are drawn by an inner ArrayAdapter that renders book purchases and library joins
 * differently.
 */
package mam.reader.ipusnas.balance;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.order.PurchaseHistory;
import mam.reader.ipusnas.view.MocoTextView;

public class PurchaseHistoryFragment extends Fragment {
	public interface PurchaseHistoryListener {
		public void onViewCreated();

		public void prevHistory();

		public void nextHistory();
	}

	AksaramayaApp app;
	View layout;
	MocoTextView tvTitle;
	MocoTextView tvTopup;
	MocoTextView tvUsage;
	ListView lvHistory;
	ArrayList<PurchaseHistory> mPurchaseHistories;
	PurchaseHistoryListener listener;
	Context mContext;
	ImageButton ibPrev;
	ImageButton ibNext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = (AksaramayaApp) activity.getApplication();
		mContext = activity;
		// The host activity must implement PurchaseHistoryListener; any other host throws
		// ClassCastException here.
		listener = (PurchaseHistoryListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.purchase_history, null);
		tvTitle = (MocoTextView) layout.findViewById(R.id.purchase_history_tvTitle);
		tvTopup = (MocoTextView) layout.findViewById(R.id.topup_usage_tvTopup);
		tvUsage = (MocoTextView) layout.findViewById(R.id.topup_usage_tvUsage);
		lvHistory = (ListView) layout.findViewById(R.id.purchase_history_lvHistory);
		ibPrev = (ImageButton) layout.findViewById(R.id.purchase_history_ibPrev);
		ibNext = (ImageButton) layout.findViewById(R.id.purchase_history_ibNext);
		return layout;
	}

	/**
	 * This must run after onCreateView, because it writes to the views directly. Amounts use
	 * integer division by 1000, so 25500 shows as "25". The same list object becomes the adapter's
	 * backing list.
	 */
	public void setPurchaseHistories(int topupValue, int usageValue,
									 ArrayList<PurchaseHistory> purchaseHistories) {
		mPurchaseHistories = purchaseHistories;
		tvTopup.setText(String.valueOf(topupValue / 1000));
		tvUsage.setText(String.valueOf(usageValue / 1000));
		PurchaseHistoryAdapter adapter = new PurchaseHistoryAdapter(mContext,
				R.layout.purchase_history_adapter, purchaseHistories);
		lvHistory.setAdapter(adapter);
	}

	/**
	 * Unlike the other setters, this one tolerates a call before the view exists, in which case
	 * the title is dropped.
	 */
	public void setTitle(String title) {
		if (tvTitle != null)
			tvTitle.setText(title);
	}

	public void clear() {
		tvTopup.setText("0");
		tvUsage.setText("0");
		// This empties the adapter's list, which is the very list passed to setPurchaseHistories,
		// and redraws. Before any data was set there is no adapter, so only the totals reset.
		if (lvHistory.getAdapter() != null) {
			((PurchaseHistoryAdapter) lvHistory.getAdapter()).mPurchaseHistories.clear();
			((PurchaseHistoryAdapter) lvHistory.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Tells the host the views are inflated; from this point it may call setPurchaseHistories
		// and the button methods.
		listener.onViewCreated();
	}

	void showAllButton() {
		ibPrev.setVisibility(View.VISIBLE);
		ibNext.setVisibility(View.VISIBLE);
	}

	/**
	 * Both buttons are shown first so that only the previous button ends up hidden, even if an
	 * earlier call hid the next one.
	 */
	public void hidePrevButton() {
		showAllButton();
		ibPrev.setVisibility(View.GONE);
	}

	public void hideNextButton() {
		showAllButton();
		ibNext.setVisibility(View.GONE);
	}

	/**
	 * Draws each PurchaseHistory as a row, choosing the row variant from the order detail's type.
	 */
	class PurchaseHistoryAdapter extends ArrayAdapter<PurchaseHistory> {
		class Holder {
			MocoTextView tvDate;
			MocoTextView tvOrderType;
			MocoTextView tvBookTitle;
			MocoTextView tvBookAuthor;
			MocoTextView tvQty;
			MocoTextView tvBy;
			MocoTextView tvPoint;
			ImageView ivCover;
			ImageView ivLogo;
		}

		ArrayList<PurchaseHistory> mPurchaseHistories;
		/**
		 * A single holder field is shared across rows; getView reassigns it from the row's tag on
		 * each call, so it points at the row being drawn.
		 */
		Holder holder;

		public PurchaseHistoryAdapter(Context context, int textViewResourceId,
									  ArrayList<PurchaseHistory> objects) {
			super(context, textViewResourceId, objects);
			mPurchaseHistories = objects;
		}

		@Override
		public int getCount() {
			return mPurchaseHistories.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are inflated and looked up only for new rows; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.purchase_history_adapter, null);
				holder = new Holder();

				holder.ivCover = (ImageView) convertView
						.findViewById(R.id.purchase_history_adapter_ivCover);
				holder.ivLogo = (ImageView) convertView
						.findViewById(R.id.purchase_history_adapter_ivLogo);

				holder.tvDate = (MocoTextView) convertView
						.findViewById(R.id.purchase_history_adapter_tvDate);
				holder.tvOrderType = (MocoTextView) convertView
						.findViewById(R.id.purchase_history_adapter_tvOrderType);
				holder.tvQty = (MocoTextView) convertView
						.findViewById(R.id.purchase_history_adapter_tvQty);
				holder.tvPoint = (MocoTextView) convertView
						.findViewById(R.id.purchase_history_adapter_tvPoint);
				holder.tvBookTitle = (MocoTextView) convertView
						.findViewById(R.id.purchase_history_adapter_tvBookTitle);
				holder.tvBookAuthor = (MocoTextView) convertView
						.findViewById(R.id.purchase_history_adapter_tvAuthor);
				holder.tvBy = (MocoTextView) convertView
						.findViewById(R.id.purchase_history_adapter_by);
				convertView.setTag(holder);
			}

			holder = (Holder) convertView.getTag();

			PurchaseHistory history = mPurchaseHistories.get(position);
			String type = history.getOrderDetail().getType();
			// Book orders show the cover, a blue author line and the "by" label. In the quantity,
			// a rental of 7 days shows "7 days" and a purchase shows "-".
			if (type.equalsIgnoreCase("Book")) {
				app.getUniversalImageLoader().displayImage(history.getBook().getCover(),
						holder.ivCover, app.getSimpleDisplayOption(AksaramayaApp.BOOK_COVER),
						app.getFirstAnimationDisplay());
				holder.ivCover.setVisibility(View.VISIBLE);
				holder.ivLogo.setVisibility(View.GONE);
				holder.tvOrderType.setText(history.getOrderDetail().getPurchaseType()
						.equals("rent") ? "Rent:" : "Buy:");
				holder.tvBookTitle.setText(history.getBook().getTitle());
				holder.tvBookAuthor.setText(history.getBook().getAuthors());
				holder.tvBookAuthor.setTextColor(getResources().getColor(R.color.blue));
				holder.tvBy.setVisibility(View.VISIBLE);
				holder.tvQty.setText(history.getOrderDetail().getPurchaseType()
						.equalsIgnoreCase("rent") ? history.getOrderDetail()
						.getQtdDays() + " days" : "-");
				holder.tvQty.setVisibility(View.VISIBLE);
			} else if (type.equalsIgnoreCase("Library")) {
				app.getUniversalImageLoader().displayImage(history.getLibrary().getLogo(),
						holder.ivLogo, app.getSimpleDisplayOption(AksaramayaApp.EPUSTAKA_LOGO),
						app.getFirstAnimationDisplay());
				holder.ivCover.setVisibility(View.GONE);
				holder.ivLogo.setVisibility(View.VISIBLE);
				holder.tvOrderType.setText("Join ePustaka");
				holder.tvBookTitle.setText(history.getLibrary().getName());
				holder.tvBookAuthor.setText(history.getLibrary().getAddress());
				holder.tvBookAuthor.setTextColor(getResources().getColor(R.color.black));
				holder.tvQty.setVisibility(View.GONE);
				holder.tvBy.setVisibility(View.GONE);
			}

			holder.tvDate.setText(app.getDateTime(history.getOrder().getOrder_date()));
			// The price is shown in thousands by integer division, so 12000 becomes "12".
			holder.tvPoint.setText(String.valueOf(history.getOrderDetail().getPrice() / 1000));

			return convertView;
		}
	}
}
