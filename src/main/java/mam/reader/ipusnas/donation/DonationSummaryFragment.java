/*
 * Displays an order summary for the Donation passed as the "donation" parcelable argument: the
 * order id, the payment method, and three amounts formatted with Rupiah.parse. The "order now" tap
 * is forwarded with that Donation to the host activity.
 */
package mam.reader.ipusnas.donation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.donation.Donation;
import mam.reader.ipusnas.util.Rupiah;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

public class DonationSummaryFragment extends Fragment implements View.OnClickListener {
	AksaramayaApp app;
	Donation donation;

	DonationSummaryFragmentListener listener;

	MocoTextView tvOrderId, tvPaymentMethod, tvDonationCost, tvReward, tvTotal;
	MocoButton btnOrderNow;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Activity activity = (Activity) context;
		app = (AksaramayaApp) activity.getApplication();
		// The host activity must implement DonationSummaryFragmentListener, or this cast throws
		// ClassCastException.
		listener = (DonationSummaryFragmentListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments must contain a "donation" parcelable with a non-null order; every text set
		// below reads from donation.getDonationOrder().
		donation = getArguments().getParcelable("donation");

		View v = LayoutInflater.from(getActivity()).inflate(R.layout.donation_summary, null);
		tvOrderId = (MocoTextView) v.findViewById(R.id.donation_summary_tvOrderId);
		tvPaymentMethod = (MocoTextView) v.findViewById(R.id.donation_summary_tvPaymentMethod);
		tvDonationCost = (MocoTextView) v.findViewById(R.id.donation_summary_tvTotalDonationCost);
		tvReward = (MocoTextView) v.findViewById(R.id.donation_summary_tvReward);
		tvTotal = (MocoTextView) v.findViewById(R.id.donation_summary_tvTotal);
		btnOrderNow = (MocoButton) v.findViewById(R.id.donation_summary_btnOrderNow);

		// Set Content
		tvOrderId.setText("Order Id : " + donation.getDonationOrder().getOrderId());
		tvPaymentMethod.setText(donation.getDonationOrder().getPaymentMethod());
		tvDonationCost.setText(Rupiah.parse(donation.getDonationOrder().getTotalDonationCost()));
		tvReward.setText(Rupiah.parse(donation.getDonationOrder().getReward()));
		tvTotal.setText(Rupiah.parse(donation.getDonationOrder().getTotalPayment()));

		btnOrderNow.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		// btnOrderNow is the only view wired to this handler, so every click is treated as an
		// order request.
		listener.onOrderNow(donation);
	}

	public interface DonationSummaryFragmentListener {
		public void onOrderNow(Donation donation);
	}

}
