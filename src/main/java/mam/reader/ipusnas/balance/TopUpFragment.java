/*
 * Loads the user's profile and the voucher catalogue as soon as the view exists, shows the balance
 * in thousands and fills a grid with vouchers. Tapping a voucher passes it to the host activity.
 * The gift button opens SendThingToFriends when the balance is high enough. The add-voucher
 * dialog's confirmed code is redeemed by a POST. After a successful redemption or a completed
 * gift, the profile is fetched again so the shown balance and the saved user data follow.
 */
package mam.reader.ipusnas.balance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.VoucherAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.bookdetail.SendThingToFriends;
import mam.reader.ipusnas.fragment.AlertDialogFragment;
import mam.reader.ipusnas.fragment.ProgressFragment;
import mam.reader.ipusnas.model.Voucher;
import mam.reader.ipusnas.model.user.Profile;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top up
 * - showing current balance
 * - choosing voucher from list
 */
public class TopUpFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,
		AddVoucherDialog.AddVoucherListener, AlertDialogFragment.AlertDialogFragmentListener {
	public interface TopUpFragmentListener {
		/**
		 * user tapped/selected a voucher
		 */
		public void onSelectedVoucher(Voucher voucher);
	}

	AksaramayaApp app;

	/**
	 * current balance
	 */
	MocoTextView tvCurrentBalance;

	/**
	 * spinner
	 */
	ProgressBar progress;

	GridView gridPoints;
	VoucherAdapter voucherAdapter;

	TopUpFragmentListener listener;

	View layout;

	MocoButton btnSendGift;
	MocoButton btnAddVoucher;

	/**
	 * This is null until the first profile response succeeds; the gift button handler reads it.
	 */
	Profile profile;

	/**
	 * Request code matched in onActivityResult to refresh the balance after a gift.
	 */
	public static int REQUEST_SEND_GIFT = 1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = (AksaramayaApp) getActivity().getApplication();
		// The host activity must implement TopUpFragmentListener; any other host throws
		// ClassCastException here.
		setListener((TopUpFragmentListener) activity);
	}

	public void setListener(TopUpFragmentListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.topup, null);
		tvCurrentBalance = (MocoTextView) layout.findViewById(R.id.topup_tvCurrentBalance);
		progress = (ProgressBar) layout.findViewById(R.id.topup_progress);
		btnSendGift = (MocoButton) layout.findViewById(R.id.topup_btnSendGift);
		btnAddVoucher = (MocoButton) layout.findViewById(R.id.topup_btnAddVoucher);

		gridPoints = (GridView) layout.findViewById(R.id.topup_gridPoints);
		gridPoints.setOnItemClickListener(this);
		voucherAdapter = new VoucherAdapter(getActivity(), R.layout.point_adapter);
		gridPoints.setAdapter(voucherAdapter);

		btnSendGift.setOnClickListener(this);
		btnAddVoucher.setOnClickListener(this);

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both requests are queued each time the view is created; neither waits for the other, so
		// they can answer in either order.
		getProfile();
		getVouchers();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VoucherAdapter adapter = (VoucherAdapter) parent.getAdapter();
		Voucher v = adapter.getItem(position);
		listener.onSelectedVoucher(v);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topup_btnSendGift:
			// The balance must be strictly greater than 15000, so exactly 15000 gets the warning.
			// The current balance is passed on to the gift screen.
			if (profile.getUser().getBalance() > 15000) {
				Intent i = new Intent(getActivity(), SendThingToFriends.class);
				i.putExtra(SendThingToFriends.BUNDLE_PARAMS_SEND_WHAT,
						SendThingToFriends.SEND_VOUCHER);
				i.putExtra(SendThingToFriends.BUNDLE_PARAMS_CURRENT_POINT,
						profile.getUser().getBalance());
				startActivityForResult(i, REQUEST_SEND_GIFT);
			} else {
				app.showAlertDialog(getActivity(), this, 0, "Warning",
						"You do not have enough point", "Close");
			}
			break;

		case R.id.topup_btnAddVoucher:

			AddVoucherDialog addVoucher = new AddVoucherDialog();
			addVoucher.setListener(this);
			// The dialog is shown through the child fragment manager, with this fragment set as
			// its listener for onAddVoucherConfirmed.
			addVoucher.show(getChildFragmentManager(), "add-voucher");
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SEND_GIFT) {
			if (resultCode == Activity.RESULT_OK) {
				// Only a completed gift refreshes the balance; a cancelled one leaves the shown
				// value as it is.
				getProfile();
			}
		}
	}

	@Override
	public void onAddVoucherConfirmed(String voucherCode) {
		// The progress dialog stays up until one of the two listeners dismisses it.
		final ProgressFragment progress = ProgressFragment.newInstance("Top up voucher");
		progress.show(getChildFragmentManager(), "top-up");

		JSONObject data = new JSONObject();
		try {
			data.put("code", voucherCode);
			data.put("access_token", app.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				progress.dismiss();
				try {
					ResponseParser parser = new ResponseParser(getActivity(), response);

					JSONObject meta = parser.getMeta();
					// A success code refreshes the profile and shows the server's data text. Code
					// 400 carries a single error string and any other code an error array; both
					// show an alert.
					if (meta.getInt("code") == API.RESPONSE.SUCCESS) {
						getProfile();
						app.showSucceedDialog(getActivity(), "Success!", parser.getDataString());
					} else if (meta.getInt("code") == 400) {
						app.showAlertDialog(getActivity(), TopUpFragment.this, 0, "Failed!",
								parser.getErrorMessageString(), "Try Again");
					} else {
						app.showAlertDialog(getActivity(), TopUpFragment.this, 0, "Failed!",
								parser.getErrorMessageArray(), "Try Again");
					}
				} catch (JSONException e) {
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progress.dismiss();
				// Network failures only close the progress dialog and show a toast.
				app.shortToast(app.getVolleyError(error));
			}
		};

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, app.getBaseUrl()
				+ API.VOUCHER_TOP_UP_BY_CODE, data, listener, errorListener);

		app.log(this, request.getUrl());

		app.getRequestQueue().add(request);
	}

	public void getProfile() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// On success the profile field, the balance label and the saved user data are
					// all updated, and the gift button is enabled. The balance shows in thousands,
					// so 27500 becomes "27".
					if (response.getJSONObject(API.RESPONSE.META).getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
						JSONObject data = response.getJSONObject(API.RESPONSE.DATA);
						profile = Profile.parse(data);
						btnSendGift.setClickable(true);
						btnSendGift.setEnabled(true);
						tvCurrentBalance.setText(String.valueOf(profile.getUser().getBalance()
								/ 1000));
						app.saveUserData(profile);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof TimeoutError) {
					// A timeout issues the same request again; any other error is shown as a long
					// toast.
					getProfile();
				} else {
					app.longToast(app.getVolleyError(error));
				}
			}
		};

		// With no body, Volley sends a GET. The token is read from shared preferences under
		// "access_token", defaulting to an empty string.
		JsonObjectRequest get = new JsonObjectRequest(app.getBaseUrl()
				+ API.USER_PROFILE_GET + "?access_token="
				+ app.getSharedPreferences().getString("access_token", ""), null,
				listener, errorListener);
		app.getRequestQueue().add(get);
	}

	@Override
	public void onAlertDialogAction(int action) {
	}

	private void getVouchers() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject meta = response.getJSONObject(API.RESPONSE.META);
					if (meta.getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
						JSONArray data = response.getJSONArray(API.RESPONSE.DATA);

						// Each element's nested "Voucher" object is parsed and appended. The
						// adapter is not cleared here, so items are added to whatever it already
						// holds.
						for (int i = 0; i < data.length(); i++) {
							Voucher voucher = Voucher.parse(data.getJSONObject(i).getJSONObject(
									"Voucher"));
							voucherAdapter.add(voucher);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				app.longToast(app.getVolleyError(error));
			}
		};

		JsonObjectRequest get = new JsonObjectRequest(app.getBaseUrl() + API.VOUCHER_READ_ALL_GET
				+ "?client_id=" + app.getClientId(), null, listener, errorListener);
		// The tag lets these requests be cancelled as a group with RequestQueue.cancelAll.
		get.setTag("get-vouchers");
		app.getRequestQueue().add(get);
	}

}
