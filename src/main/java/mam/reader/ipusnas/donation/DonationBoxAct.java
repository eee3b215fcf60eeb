/*
 * Runs a donation checkout in stages. Each stage swaps one fragment into a container and colours
 * the three step labels orange for reached steps and grey for pending ones. A normal launch
 * fetches the donation box and shows it (stepOne). The box fragment's order callback posts the
 * chosen payment method to the summary endpoint and merges the returned order into the held
 * donation (stepTwo). The summary's order-now callback saves the donation, then either shows the
 * manual-transfer confirmation (stepThree) or opens a payment web view and finishes. A launch by a
 * payment callback URI skips straight to stepFour or stepFive. The donation field is shared by
 * every step: responses replace or update it, and it is handed to fragments as a parcelable
 * argument.
 */
package mam.reader.ipusnas.donation;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.donation.Donation;
import mam.reader.ipusnas.model.donation.DonationBook;
import mam.reader.ipusnas.model.donation.DonationPaymentMethod;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class DonationBoxAct extends FragmentActivity
implements ViewPager.OnPageChangeListener, View.OnClickListener, DonationBoxFragment.DonationBoxFragmentListener,
DonationSummaryFragment.DonationSummaryFragmentListener, DonationBookAdapter.DonationBookAdapterListener {
	/**
	 * Request code used when starting the edit screen and checked again in onActivityResult.
	 */
	public static int EDIT_DONATION = 1;
	AksaramayaApp app;
	View emptyView, contentView;

	Donation donation;
	/**
	 * Indexed by pager position in setActiveTab, so its order must match the tab order.
	 */
	int[] tabTextIds = {
		R.id.donation_box_tvBox,
		R.id.donation_box_tvSummary,
		R.id.donation_box_tvConfirmation
	};
	String ORANGE = "#F47F22";
	String GREY = "#888888";
	View vTabBox, vTabSummary, vTabConfirmation;
	MocoTextView tvTabBox, tvTabSummary, tvTabConfirmation;
	ImageView ivArrowStep2;
	View vContainer;
	int currentPage, totalResult;
	DonationBoxFragment boxFragment;
	DonationSummaryFragment summaryFragment;
	DonationConfirmationFragment confirmFragment;
	DonationConfirmationVirtualFragment confirmVirtualFragment;
	DonationConfirmationCreditFragment confirmCreditFragment;
	Uri uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donation_box);
		app = (AksaramayaApp) getApplication();
		initView();

		// A deep-link callback bypasses loading the box. A URI containing "bankVacctNo" leads to
		// stepFour and any other callback to stepFive. The donation field is not fetched on this
		// path.
		if (getIntent().getData() != null && getIntent().getDataString().contains("v3/donations/ionpay/callback")){
			uri = getIntent().getData();
			emptyView.setVisibility(View.GONE);

			if (uri.toString().contains("bankVacctNo")){
				stepFour();
			} else {
				stepFive();
			}

		} else {
			getDonations();
		}
	}

	void initView(){
		emptyView = findViewById(R.id.donation_box_vEmpty);
		contentView = findViewById(R.id.donation_box_vContent);

		vTabBox = findViewById(R.id.donation_box_tabBox);
		tvTabBox = (MocoTextView) findViewById(R.id.donation_box_tvBox);

		vTabSummary = findViewById(R.id.donation_box_tabSummary);
		tvTabSummary = (MocoTextView) findViewById(R.id.donation_box_tvSummary);
		ivArrowStep2 = (ImageView) findViewById(R.id.donation_box_ivArrowStep2);

		vTabConfirmation = findViewById(R.id.donation_box_tabConfirmation);
		tvTabConfirmation = (MocoTextView) findViewById(R.id.donation_box_tvConfirmation);

		vTabBox.setOnClickListener(this);
		vTabSummary.setOnClickListener(this);
		vTabConfirmation.setOnClickListener(this);

		vContainer = findViewById(R.id.donation_box_container);

	}

	public void back(View v){
		finish();
	}

	/**
	 * Pre-increments currentPage for the body. On success, the response's data object replaces the
	 * whole donation and the box fragment is shown again. On a non-success code, the empty view
	 * replaces the content.
	 */
	void getDonations(){
		JSONObject data = new JSONObject();
		try {
			data.put("access_token", app.getToken());
			data.put("page", ++currentPage);
			data.put("per_page", app.PER_PAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				ResponseParser parser = new ResponseParser(DonationBoxAct.this, response);
				if (parser.getStatusCode() == API.RESPONSE.SUCCESS){
					emptyView.setVisibility(View.GONE);
					contentView.setVisibility(View.VISIBLE);
					donation = Donation.Parse(parser.getDataObject());
					stepOne();
				} else {
					emptyView.setVisibility(View.VISIBLE);
					contentView.setVisibility(View.GONE);
				}

			}

		};

		Response.ErrorListener errListener = new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// Undoes the pre-increment so a later call asks for the same page again.
				currentPage--;
			}

		};

		JsonObjectRequest request = new JsonObjectRequest(Method.POST, 
				app.getBaseUrl() + API.DONATIONS_BOX_INDEX, data, listener, errListener);

		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);

	}

	@Override
	public void onPageSelected(int position) {
		setActiveTab(position);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Greys all three labels, then colours the one at position; a position outside 0..2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	void setActiveTab(int position){
		for (int i=0; i<tabTextIds.length; i++){
			MocoTextView v = (MocoTextView) findViewById(tabTextIds[i]);
			v.setTextColor(getResources().getColor(R.color.grey));
		}
		((MocoTextView)findViewById(tabTextIds[position])).setTextColor(getResources().getColor(R.color.base_color));
	}

	void stepOne(){
		tvTabBox.setTextColor(Color.parseColor(ORANGE));
		tvTabSummary.setTextColor(Color.parseColor(GREY));
		tvTabConfirmation.setTextColor(Color.parseColor(GREY));
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		boxFragment = new DonationBoxFragment();
		Bundle args = new Bundle();
		args.putParcelable("donation", donation);
		boxFragment.setArguments(args);
		// replace removes whatever step fragment was in the container, so only one step is shown
		// at a time.
		ft.replace(R.id.donation_box_container, boxFragment);
		ft.commit();
	}

	void stepTwo(){
		tvTabBox.setTextColor(Color.parseColor(ORANGE));
		tvTabSummary.setTextColor(Color.parseColor(ORANGE));
		ivArrowStep2.setImageResource(R.drawable.load_category);
		tvTabConfirmation.setTextColor(Color.parseColor(GREY));
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		summaryFragment = new DonationSummaryFragment();
		Bundle args = new Bundle();
		args.putParcelable("donation", donation);
		// Requires the donation order to be set; getDonationSummary sets it just before calling
		// this.
		app.log(this, "ORDER ID " + donation.getDonationOrder().getOrderId());
		summaryFragment.setArguments(args);
		ft.replace(R.id.donation_box_container, summaryFragment);
		ft.commit();
	}

	void stepThree(){
		tvTabBox.setTextColor(Color.parseColor(ORANGE));
		tvTabSummary.setTextColor(Color.parseColor(ORANGE));
		tvTabConfirmation.setTextColor(Color.parseColor(ORANGE));
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		confirmFragment = new DonationConfirmationFragment();
		Bundle args = new Bundle();
		args.putParcelable("donation", donation);
		confirmFragment.setArguments(args);
		ft.replace(R.id.donation_box_container, confirmFragment);
		ft.commit();
	}

	void stepFour(){
		tvTabBox.setTextColor(Color.parseColor(ORANGE));
		tvTabSummary.setTextColor(Color.parseColor(ORANGE));
		tvTabConfirmation.setTextColor(Color.parseColor(ORANGE));
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		confirmVirtualFragment = new DonationConfirmationVirtualFragment();
		summaryFragment = new DonationSummaryFragment();
		Bundle args = new Bundle();
		args.putParcelable("donation", donation);
		confirmVirtualFragment.setArguments(args);
		ft.replace(R.id.donation_box_container, confirmVirtualFragment);
		ft.commit();
	}

	void stepFive(){
		tvTabBox.setTextColor(Color.parseColor(ORANGE));
		tvTabSummary.setTextColor(Color.parseColor(ORANGE));
		tvTabConfirmation.setTextColor(Color.parseColor(ORANGE));
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		confirmCreditFragment = new DonationConfirmationCreditFragment();
		// Unlike the other steps, this fragment gets no donation argument.
		ft.replace(R.id.donation_box_container, confirmCreditFragment);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		if (v == vTabBox) {
		} else if (v == vTabSummary) {
		}
	}

	@Override
	public void onOrderDonation(Donation donation, DonationPaymentMethod method) {
		getDonationSummary(donation, method);
	}

	/**
	 * Shows a wait label on the order button while the request runs.
	 */
	void getDonationSummary(Donation donation, DonationPaymentMethod method){
		((MocoButton)findViewById(R.id.donation_box_fragment_btnOrder)).setText(getString(R.string.please_wait));
		JSONObject data = new JSONObject();
		try {
			data.put("access_token", app.getToken());
			data.put("payment_method_id", method.getId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				ResponseParser parser = new ResponseParser(DonationBoxAct.this, response);
				if (parser.getStatusCode() == API.RESPONSE.SUCCESS){
					Donation tmp = Donation.Parse(parser.getDataObject());
					// Only the order part of the response is copied into the held donation; the
					// box contents loaded earlier stay as they were.
					DonationBoxAct.this.donation.setDonationOrder(tmp.getDonationOrder());
					stepTwo();
				} else {
					((MocoButton)findViewById(R.id.donation_box_fragment_btnOrder)).setText("Pesan Donasi");
				}
			}

		};

		Response.ErrorListener errListener = new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}

		};

		JsonObjectRequest request = new JsonObjectRequest(Method.POST, 
				app.getBaseUrl() + API.DONATIONS_SUMMARY, data, listener, errListener);		
		app.log(DonationBoxAct.this, request.getUrl());
		app.getRequestQueue().add(request);
	}

	/**
	 * Sends the payment method id and order id set by the summary step, with a wait label on the
	 * order-now button.
	 */
	void saveDonation(Donation donation){
		((MocoButton)findViewById(R.id.donation_summary_btnOrderNow)).setText("Harap Tunggu ...");
		JSONObject data = new JSONObject();
		try {
			data.put("access_token", app.getToken());
			data.put("payment_method_id", donation.getDonationOrder().getPaymentMethodId());
			data.put("order_id", donation.getDonationOrder().getOrderId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				ResponseParser parser = new ResponseParser(DonationBoxAct.this, response);
				if (parser.getStatusCode() == API.RESPONSE.SUCCESS){
					((MocoButton)findViewById(R.id.donation_summary_btnOrderNow)).setText("Pesan Sekarang");
					// The saved donation from the server replaces the held one entirely, so later
					// steps see the server's order data.
					DonationBoxAct.this.donation = Donation.Parse(parser.getDataObject());
					// The manual-transfer code stays inside this activity at the confirmation
					// step. Any other code opens the payment web view with the donation as an
					// extra, and finish() keeps back navigation from returning here.
					if (donation.getDonationOrder().getPaymentMethodCode().equals(AksaramayaApp.MANUAL_TRANSFER)) {
						stepThree();
					} else {
						Intent intent = new Intent(getBaseContext(), Donation_pay_webview.class);
						intent.putExtra("donation", DonationBoxAct.this.donation);
						startActivity(intent);
						finish();
					}
				} else {
					((MocoButton)findViewById(R.id.donation_summary_btnOrderNow)).setText("Pesan Sekarang");
					// Shows the server's error text and leaves the summary step in place for
					// another try.
					app.shortToast(parser.getErrorMessageString());
				}

			}

		};

		Response.ErrorListener errListener = new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {

			}

		};

		JsonObjectRequest request = new JsonObjectRequest(Method.POST, app.getBaseUrl() + API.DONATIONS_SAVE, data, listener, errListener);		
		app.log(DonationBoxAct.this, request.getUrl());
		app.getRequestQueue().add(request);
	}

	@Override
	public void onOrderNow(Donation donation) {
		app.log(this, "Payment Method Code :  " + donation.getDonationOrder().getPaymentMethodCode());
		saveDonation(donation);
	}

	/**
	 * Posts the order id and, on success, copies only the payment URL into the held donation
	 * before showing the confirmation step.
	 */
	void donationConfirmation(Donation donation){
		JSONObject data = new JSONObject();
		try {
			data.put("access_token", app.getToken());
			data.put("order_id", donation.getDonationOrder().getOrderId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				ResponseParser parser = new ResponseParser(DonationBoxAct.this, response);
				if (parser.getStatusCode() == API.RESPONSE.SUCCESS){
					Donation tmp = Donation.Parse(parser.getDataObject());
					DonationBoxAct.this.donation.setPaymentUrl(tmp.getPaymentUrl());
					stepThree();
				} else {
					app.shortToast(parser.getErrorMessageString());
				}
			}
		};

		Response.ErrorListener errListener = new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {

			}

		};

		JsonObjectRequest request = new JsonObjectRequest(Method.POST, 
				app.getBaseUrl() + API.DONATIONS_CONFIRMATION, data, listener, errListener);		
		app.log(DonationBoxAct.this, request.getUrl());
		app.getRequestQueue().add(request);

	}

	@Override
	public void onDelete(DonationBook book) {
		deleteDonation(book);
	}

	@Override
	public void onEdit(DonationBook book) {
		editDonation(book);
	}

	void deleteDonation(DonationBook book) {
		JSONObject data = new JSONObject();
		try {
			data.put("access_token", app.getToken());
			data.put("donation_box_id", book.getDonationBoxId());
		} catch (JSONException e) {
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				ResponseParser parser = new ResponseParser(DonationBoxAct.this, response);
				if (parser.getStatusCode() == API.RESPONSE.SUCCESS){
					// Resetting to 0 makes getDonations fetch page 1 again, so the box fragment is
					// rebuilt without the deleted book.
					currentPage = 0;
					getDonations();
				} else {

				}
			}
		};

		Response.ErrorListener errListener = new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {

			}

		};

		JsonObjectRequest request = new JsonObjectRequest(Method.POST, 
				app.getBaseUrl() + API.DONATIONS_BOX_DELETE, data, listener, errListener);		
		app.getRequestQueue().add(request);
	}

	/**
	 * Opens the donation screen in edit mode with the chosen book and the current donation; the
	 * result comes back through onActivityResult.
	 */
	void editDonation(DonationBook book){
		Intent intent = new Intent(this, DonationAct.class);
		intent.putExtra("editMode", true);
		intent.putExtra("donationBook", book);
		intent.putExtra("donation", donation);
		startActivityForResult(intent, EDIT_DONATION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads from page 1 only when the edit screen returns RESULT_OK for this request code; a
		// cancelled edit keeps the current box.
		if (requestCode == EDIT_DONATION && resultCode == RESULT_OK){
			currentPage = 0;
			getDonations();
		}
	}

}
