/*
 * Shows the details of one donation order and lets the user upload a photo of a payment receipt
 * for it. onCreate reads the intent extras and picks either a read-only confirmation mode or an
 * upload mode. It then calls getDonationDetails, which posts the order id and token to the server
 * and fills the header views, the bank account list and the book adapter from the reply. Uploading
 * goes from a confirmation dialog to a camera-or-gallery chooser, then onActivityResult, a
 * downsampled square bitmap, a Base64 PNG string, and finally the UploadBuktiBayar task. The
 * fields selectedAva, fileUri and base64String carry state from one of these steps to the next.
 */
package mam.reader.ipusnas.donation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.donation.BankAccount;
import mam.reader.ipusnas.model.donation.Donation;
import mam.reader.ipusnas.model.donation.DonationBook;
import mam.reader.ipusnas.model.donation.DonationPayment;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.util.Rupiah;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonationDetailAct extends FragmentActivity implements OnClickListener,
		DonationBookAdapter.DonationBookAdapterListener {
	int donationId;
	/**
	 * Target for the longest side in pixels, used by getThumbnail to choose the decode sample
	 * size. Only power-of-two factors are applied, so the decoded bitmap can still be larger than
	 * this.
	 */
	int THUMBNAIL_SIZE = 250;
	Bitmap selectedAva;
	/**
	 * Read from the "Order_ID" extra in both modes, sent as order_id in the details request and
	 * shown in the header.
	 */
	String orderId;
	final Context context = this;
	AksaramayaApp app;
	DonationBookAdapter adapter;
	Activity mActivity;
	ListView lvBooks;
	MocoTextView tvOrderId, tvEnd, tvTransactionDate, tvTransactionMethod,
			tvTotal, tvInstruksi;
	DonationPayment payment;
	UpdatePhotoReceiver receiver;
	/**
	 * Set by onCaptureImage to the MediaStore row the camera writes into. onActivityResult falls
	 * back to it when the result intent carries no data URI.
	 */
	Uri fileUri;
	/**
	 * Stays null unless the details reply has a non-empty Account_destination array, and is passed
	 * as it is to BankAccountsDialog.
	 */
	ArrayList<BankAccount> accounts;
	/**
	 * Request codes for gallery and camera results; onActivityResult handles both the same way.
	 */
	static int REQUEST_PICK_FROM_GALLERY = 2;
	static int REQUEST_TAKE_CAMERA = 1;
	View vPayments;
	Donation donation;
	MocoButton btnUploadStruk;
	private MocoButton btnKembali, btnKonfirmasi;
	/**
	 * Set in startUpdateAvatarService and read directly by UploadBuktiBayar.doInBackground, not
	 * through the execute argument.
	 */
	public String base64String;

	/**
	 * Rounds a ratio down to a power of two for BitmapFactory's inSampleSize: 4.0 gives 4 and 3.0
	 * gives 2. A ratio below 1 floors to 0 and becomes 1, so the decoder is never given a zero
	 * sample size.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donation_detail);
		app = (AksaramayaApp) getApplication();
		mActivity = this;
		initView();
		// The launching intent must carry a "confirm" string extra. The value "confirm" selects
		// read-only mode with the upload button hidden, and donationId then keeps its default of
		// 0.
		if (getIntent().getExtras().getString("confirm").equals("confirm")) {
			orderId = getIntent().getExtras().getString("Order_ID");
			tvInstruksi
					.setText("Untuk melihat status verifikasi pemesanan anda, silahkan masuk di menu notifikasi pada tab konfirmasi.");
			btnUploadStruk.setVisibility(View.GONE);
		} else {
			orderId = getIntent().getExtras().getString("Order_ID");
			donationId = getIntent().getExtras().getInt("donationId");
			tvInstruksi
					.setText("Jika dalam 1x24 jam pembayaran anda belum diverifikasi, silahkan upload bukti transfer anda melalui tombol dibawah ini.");
			btnUploadStruk.setVisibility(View.VISIBLE);
		}

		// Created here but registered only from onResume to onPause, so broadcasts arrive only
		// while the screen is in the foreground.
		receiver = new UpdatePhotoReceiver();
		getDonationDetails();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(
				"mam.reader.ijakarta.upload_bukti_transfer");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	void initView() {

		View header = LayoutInflater.from(this).inflate(
				R.layout.donation_detail_header, null);
		lvBooks = (ListView) findViewById(R.id.donation_detail_lvBooks);
		// The header is added before setAdapter, which older platform versions require for
		// ListView headers.
		lvBooks.addHeaderView(header);
		adapter = new DonationBookAdapter(mActivity,
				R.layout.donation_book_adapter_4);
		/* set the adapter */
		lvBooks.setAdapter(adapter);

		tvOrderId = (MocoTextView) findViewById(R.id.donation_detail_tvOrderId);
		tvEnd = (MocoTextView) findViewById(R.id.donation_detail_tvEnd);
		tvTransactionDate = (MocoTextView) findViewById(R.id.donation_detail_tvTransactionDate);
		tvTransactionMethod = (MocoTextView) findViewById(R.id.donation_detail_tvTransactionMethod);
		tvTotal = (MocoTextView) findViewById(R.id.donation_detail_tvTotal);
		tvInstruksi = (MocoTextView) findViewById(R.id.donation_detail_header_instruksi);
		btnUploadStruk = (MocoButton) findViewById(R.id.donation_detail_btnUpload);

		btnUploadStruk.setOnClickListener(this);
		vPayments = findViewById(R.id.donation_detail_vPayments);
		vPayments.setOnClickListener(this);

	}

	/**
	 * Posts the token and order id as a JSON body through the app's Volley queue. The listener
	 * fills views only when the parser reports API.RESPONSE.SUCCESS. Each of the three reply
	 * sections is parsed in its own try block, so a missing or malformed section does not stop the
	 * others from loading.
	 */
	void getDonationDetails() {
		JSONObject postData = new JSONObject();
		try {
			app.log(this, "Order ID : " + orderId);
			postData.put("access_token", app.getToken());
			postData.put("order_id", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Response.Listener<JSONObject> l = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());

				ResponseParser parser = new ResponseParser(mActivity, response);
				if (parser.getStatusCode() == API.RESPONSE.SUCCESS) {

					tvOrderId.setText("Order Id : " + orderId);

					try {
						JSONArray jsonPayments = parser.getDataObject()
								.getJSONArray("Account_destination");

						// An empty array leaves accounts as it was, which is null on the first
						// load.
						if (jsonPayments.length() > 0) {
							accounts = new ArrayList<BankAccount>();
							for (int i = 0; i < jsonPayments.length(); i++) {
								accounts.add(BankAccount.Parse(jsonPayments
										.getJSONObject(i)));
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						JSONObject jsonPayment = parser.getDataObject()
								.getJSONObject("Payment");

						payment = DonationPayment.Parse(jsonPayment);

						tvEnd.setText(payment.getExpiredDate());
						tvTransactionDate.setText(payment.getTransactionDate());
						tvTotal.setText(Rupiah.parse(payment.getTotal()));
						tvTransactionMethod.setText(payment
								.getPaymentMethod());
						// The bank account row appears only for the exact method name "Transfer
						// Manual"; any other value hides it.
						if (payment.getPaymentMethod().equals(
								"Transfer Manual")) {
							vPayments.setVisibility(View.VISIBLE);
						} else {
							vPayments.setVisibility(View.GONE);
						}

					} catch (JSONException e) {
					}

					try {
						JSONArray jsonDonations = parser.getDataObject()
								.getJSONArray("Donations_list");

						// Books are appended to the adapter rather than replacing its contents;
						// the adapter starts empty from initView.
						if (jsonDonations.length() > 0) {
							for (int i = 0; i < jsonDonations.length(); i++) {
								adapter.add(DonationBook
										.Parse(jsonDonations.getJSONObject(i)));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		};

		// A failed request leaves the views as initView set them, and shows no message.
		Response.ErrorListener err = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};

		JsonObjectRequest request = new JsonObjectRequest(
				JsonRequest.Method.POST, app.getBaseUrl()
						+ API.DONATIONS_DETAIL, postData, l, err);

		app.log(this, request.getUrl());
		// the request body carries the access token, so only the order id is logged
		app.log(this, "order_id : " + orderId);

		app.getRequestQueue().add(request);
	}

	@Override
	public void onClick(View v) {
		// The payments row opens the bank account dialog with accounts under the "bankAccounts"
		// key. The upload button goes through dialogConfirm before any image is chosen.
		if (v == this.vPayments) {
			BankAccountsDialog baDialog = new BankAccountsDialog();
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("bankAccounts", accounts);
			baDialog.setArguments(bundle);

			baDialog.show(getSupportFragmentManager(), "bank-accounts");

		} else if (v == btnUploadStruk) {
			dialogConfirm();
		}
	}

	private void showPickCameraOrGallery() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(new String[]{"Ambil Foto", "Pilih dari Galeri"},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choice 0 takes a photo only if the app reports the camera permission as
						// granted, and otherwise does nothing. Choice 1 opens the picker.
						if (which == 0) {
							if (app.isPermissionGranted(Manifest.permission.CAMERA)) {
								onCaptureImage();
							}
						} else {
							pickImage();
						}
					}
				});
		builder.create().show();
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Inserts an empty MediaStore image row titled "IMG_" plus a yyyyMMdd_HHmmss timestamp and
	 * ".jpg". The camera app writes into that row, and its URI is kept in fileUri for
	 * onActivityResult.
	 */
	public void onCaptureImage() {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "IMG_" + timeStamp + ".jpg");

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				(fileUri = getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)));
		startActivityForResult(intent, REQUEST_TAKE_CAMERA);
	}

	void pickImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// CATEGORY_OPENABLE limits results to content that can be opened as a stream, which
		// getThumbnail reads twice.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, REQUEST_PICK_FROM_GALLERY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_PICK_FROM_GALLERY
				|| requestCode == REQUEST_TAKE_CAMERA) {
			if (resultCode == RESULT_OK) {
				try {
					// A data URI in the result takes priority; otherwise the camera's fileUri is
					// used. With neither, or if decoding fails, a toast is shown and the upload is
					// skipped.
					if (data != null && data.getData() != null) {
						selectedAva = getThumbnail(data.getData());
					} else {
						if (fileUri != null) {
							selectedAva = getThumbnail(fileUri);
						} else {
							app.shortToast(getString(R.string.failed));
							return;
						}
					}

					if (selectedAva == null) {
						app.shortToast(getString(R.string.failed));
						return;
					}

					// Crops to a centred square whose side is the shorter edge, so a 300×200
					// bitmap becomes 200×200.
					int length;
					if (selectedAva.getWidth() < selectedAva.getHeight()) {
						length = selectedAva.getWidth();
					} else {
						length = selectedAva.getHeight();
					}
					selectedAva = ThumbnailUtils.extractThumbnail(selectedAva,
							length, length);
					startUpdateAvatarService();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes the image in two passes. The first uses inJustDecodeBounds to read only the
	 * dimensions and returns null when they come back as -1. The second decodes with a
	 * power-of-two sample size. Example: a 1000×800 image gives 1000/250 = 4 and decodes at
	 * 250×200. For 900 pixels, integer division gives 3, the sample size becomes 2, and the result
	 * is 450 wide.
	 */
	public Bitmap getThumbnail(Uri uri) throws FileNotFoundException,
			IOException {
		InputStream input = this.getContentResolver().openInputStream(uri);

		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();

		if ((onlyBoundsOptions.outWidth == -1)
				|| (onlyBoundsOptions.outHeight == -1)) {
			return null;
		}

		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
				: onlyBoundsOptions.outWidth;

		double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE)
				: 1.0;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true;// optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		// The stream is reopened because the bounds-only decode already consumed the first one.
		input = this.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();
		return bitmap;
	}

	void startUpdateAvatarService() {
		app.log(this, "Start Service Upload");
		// Encodes on the calling thread; only the network exchange runs in doInBackground.
		base64String = BitMapToString(selectedAva);
		new UploadBuktiBayar().execute(base64String);
	}

	public String BitMapToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect. Base64.DEFAULT wraps the output
		// into lines.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		String temp = Base64.encodeToString(b, Base64.DEFAULT);
		return temp;
	}

	/**
	 * Builds a fresh untitled dialog on each call and reassigns btnKembali and btnKonfirmasi to
	 * its buttons. Confirm opens the camera-or-gallery chooser and closes the dialog; back only
	 * closes it.
	 */
	public void dialogConfirm(){

		final Dialog dlg = new Dialog(context);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.alert_dialog_confirmation);
		btnKembali = (MocoButton)dlg.findViewById(R.id.alert_dialog_confirmation_btnkembali);
		btnKonfirmasi = (MocoButton)dlg.findViewById(R.id.alert_dialog_confirmation_btnconfirm);

		btnKembali.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		btnKonfirmasi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPickCameraOrGallery();
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	/**
	 * Adapter callbacks for editing and deleting books do nothing on this screen.
	 */
	@Override
	public void onEdit(DonationBook donation) {

	}

	@Override
	public void onDelete(DonationBook donation) {

	}

	/**
	 * Posts the encoded image and reads the meta block of the JSON reply. respon starts at 0, so
	 * the success branch runs only when a parsed code equals API.RESPONSE.SUCCESS.
	 */
	class UploadBuktiBayar extends AsyncTask<String, Void, String> {

		int respon;
		String error;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btnUploadStruk.setText("Harap Menunggu...");
		}

		@Override
		protected String doInBackground(String... strings) {
			URL url;
			try {
				url = new URL(app.getBaseUrl()
						+ API.DONATIONS_UPLOAD_CONFIRMATION + "?access_token="
						+ app.getToken() + "&id_donation=" + donationId);

				// the query string carries the access token, so it is left out of the log
				app.log(this, app.getBaseUrl() + API.DONATIONS_UPLOAD_CONFIRMATION);
				HttpURLConnection client = (HttpURLConnection) url
						.openConnection();
				client.addRequestProperty("Content-type", "canvas/upload");
				client.setDoOutput(true);
				OutputStream os = client.getOutputStream();
				// The body is the Base64 text prefixed as a PNG data URL and written as bytes in
				// the platform charset.
				String image = "data:image/png;base64," + base64String;
				os.write(image.getBytes());
				client.connect();

				// Reading the response stream completes the exchange; the whole body is joined
				// without line breaks before JSON parsing.
				InputStream is = client.getInputStream();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				String line;
				StringBuffer buff = new StringBuffer();
				while ((line = br.readLine()) != null) {
					buff.append(line);
				}

				String result = buff.toString();
				JSONObject parent = new JSONObject(result);
				JSONObject jsonMeta = parent.getJSONObject(API.RESPONSE.META);
				respon = jsonMeta.getInt(API.RESPONSE.CODE);
				error = jsonMeta.getString("error_message");


			} catch (Exception e) {
				e.printStackTrace();
				error = getString(R.string.failed);
			}
			return null;
		}


		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			btnUploadStruk.setText("Upload Bukti Pembayaran");
			// On success the screen closes; otherwise the server's error_message or the failure
			// string is shown in a long toast.
			if (respon == API.RESPONSE.SUCCESS){
				app.shortToast("Upload Berhasil");
				finish();
			}else{
				app.longToast(error);
			}
		}


	}

	/**
	 * Handles the upload_bukti_transfer broadcast by setting the activity result from the boolean
	 * "succeed" extra and showing a toast. It does not close the screen.
	 */
	class UpdatePhotoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(
					"mam.reader.ijakarta.upload_bukti_transfer")) {
				String msg;

				if (intent.getBooleanExtra("succeed", false)) {
					msg = getString(R.string.succes);
					DonationDetailAct.this.setResult(RESULT_OK);

				} else {
					msg = getString(R.string.failed);
					DonationDetailAct.this.setResult(RESULT_CANCELED);

				}

				app.shortToast(msg);
			}

		}

	}

}
