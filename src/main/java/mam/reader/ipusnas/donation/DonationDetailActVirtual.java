/*
 * Shows the details of a donation order paid by virtual account and lets the user upload a photo
 * of the transfer receipt. onCreate reads the order id from the intent, builds the list and its
 * header, then posts a details request whose response fills the header text views and the book
 * adapter. Tapping upload opens a confirmation dialog, then a camera-or-gallery chooser;
 * onActivityResult decodes a downscaled bitmap, crops it square, stores it Base64-encoded in
 * base64String, and UploadBuktiBayar posts it. A broadcast receiver, registered between onResume
 * and onPause, toasts and sets the activity result from a "succeed" extra.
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
import android.view.Window;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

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
import mam.reader.ipusnas.model.donation.DonationCallback;
import mam.reader.ipusnas.model.donation.DonationPayment;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonationDetailActVirtual extends FragmentActivity implements View.OnClickListener, DonationBookAdapter.DonationBookAdapterListener {

	DonationBookAdapter adapter;
	/**
	 * Request codes that route results back into onActivityResult; both are handled by the same
	 * decoding path.
	 */
	static int REQUEST_TAKE_CAMERA = 1;
	static int REQUEST_PICK_FROM_GALLERY = 2;
	/**
	 * Target longest side in pixels used to pick the decode sample size, not an exact output size;
	 * for example a 999-pixel side gives sample 2 and about 499 pixels.
	 */
	int THUMBNAIL_SIZE = 250;
	MocoTextView tvPanduan;

	AksaramayaApp app;
	ListView lvBooks;
	MocoTextView tvNomerVa, tvTanggalPemesanan, tvNoRef, tvInstruksi, tvTransactionID;
	Activity mActivity;
	MocoButton btnUploadStruk;
	
	DonationCallback callback;
	DonationPayment payment;
	ArrayList<BankAccount> accounts;
	
	private MocoButton btnKembali, btnKonfirmasi;
	
	Uri fileUri;
	Bitmap selectedAva;
	public String base64String;
	UpdatePhotoReceiver receiver;
	Donation donation;
	
	
	String bankTutorial, orderId, bankName;
	int donationId;
	final Context context = this;
	

	/**
	 * Floors the ratio and keeps only its highest set bit, so 3.0 gives 2 and 5.0 gives 4; a ratio
	 * below 1 floors to 0 and is raised to 1, meaning no subsampling.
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
		this.setContentView(R.layout.donation_detail_virtual);

		app = (AksaramayaApp) getApplication();
		mActivity = this;

		initView();

		Bundle bundle = getIntent().getExtras();
		// The intent must carry a "confirm" string extra. The value "confirm" gives a read-only
		// view with the upload button hidden and donationId left at 0; any other value also reads
		// donationId, which the upload sends.
		if (bundle.getString("confirm").equals("confirm")) {
			orderId = getIntent().getExtras().getString("Order_ID");
			tvInstruksi.setText("Untuk melihat status verifikasi pemesanan anda, silahkan masuk di menu notifikasi pada tab konfirmasi.");
			btnUploadStruk.setVisibility(View.GONE);
		} else {
			orderId = getIntent().getExtras().getString("Order_ID");
			donationId = getIntent().getExtras().getInt("donationId");
			tvInstruksi.setText("Jika dalam 1x24 jam pembayaran anda belum diverifikasi, silahkan upload bukti transfer anda melalui tombol dibawah ini.");
			btnUploadStruk.setVisibility(View.VISIBLE);
		}

		// Created here so it exists before onResume registers it.
		receiver = new UpdatePhotoReceiver();

		getDonationDetails();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This action must match the one onReceive checks, or broadcasts are ignored.
		IntentFilter intentFilter = new IntentFilter("mam.reader.ijakarta.upload_bukti_transfer");
		registerReceiver(receiver, intentFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so broadcasts sent while the activity is paused
		// are not received.
		unregisterReceiver(receiver);
	}
	

	void initView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.donation_detail_header_virtual, null);

		lvBooks = (ListView) findViewById(R.id.donation_detail_virtual_lvBooks);
		lvBooks.addHeaderView(v);

		adapter = new DonationBookAdapter(mActivity, R.layout.donation_book_adapter_4);
		lvBooks.setAdapter(adapter);

		tvNomerVa = (MocoTextView) findViewById(R.id.donation_detail_header_virtual_tvnova);
		tvTanggalPemesanan = (MocoTextView) findViewById(R.id.donation_detail_header_virtual_tvtanggal);
		tvNoRef = (MocoTextView) findViewById(R.id.donation_detail_header_virtual_tvnoref);
		tvTransactionID = (MocoTextView) findViewById(R.id.donation_detail_header_virtual_tvtransactionid);
		tvInstruksi = (MocoTextView) findViewById(R.id.donation_detail_header_virtual_instruksi);

		btnUploadStruk = (MocoButton) findViewById(R.id.donation_detail_virtual_btnUpload);
		btnUploadStruk.setOnClickListener(this);
		
		tvPanduan = (MocoTextView) findViewById(R.id.donation_detail_header_virtuall_panduan);
		tvPanduan.setOnClickListener(this);
	}

	/**
	 * Posts the token and order id; the response's data object has four sections, each parsed in
	 * its own try so a missing or malformed section does not stop the others. Payment is parsed
	 * before the callback section because the date row there needs it.
	 */
	void getDonationDetails() {

		JSONObject jo = new JSONObject();
		try {
			jo.put("access_token", app.getToken());
			jo.put("order_id", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				ResponseParser rp = new ResponseParser(mActivity, response);
				if (rp.getStatusCode() == API.RESPONSE.SUCCESS) {

					// Account Data
					try {
						JSONArray aLists = rp.getDataObject().getJSONArray("Account_destination");
						// With an empty array, accounts stays null.
						if (aLists.length() > 0) {
							accounts = new ArrayList<BankAccount>();
							for (int i = 0; i < aLists.length(); i++) {
								accounts.add(BankAccount.Parse(aLists.getJSONObject(i)));
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// Payment Data
					try {
						JSONObject payments = rp.getDataObject().getJSONObject("Payment");
						payment = DonationPayment.Parse(payments);
					} catch (JSONException e1) {
					}

					// Callback Data
					try {
						JSONObject callbacks = rp.getDataObject().getJSONObject("data_callback");
						callback = DonationCallback.Parse(callbacks);
						// All header fields except the date come from data_callback; if that
						// section is missing they stay empty and bankTutorial stays null.
						tvNomerVa.setText("Nomor VA "+callback.getVaccNo());
						if (payment != null)
							tvTanggalPemesanan.setText(payment.getTransactionDate() + " - " + payment.getExpiredDate());
						tvNoRef.setText(callback.getReferenceNo());
						tvTransactionID.setText(callback.getTransactionId());
						
						bankName=callback.getBankName();
						app.log(this, "No Reference : "+callback.getReferenceNo());
						
						// Kept for the help dialog opened from tvPanduan.
						bankTutorial = callback.getBankTutorial();
					} catch (JSONException e) {
					}

					// Donation List Data
					try {
						JSONArray donations = rp.getDataObject().getJSONArray("Donations_list");
						if (donations.length() > 0) {
							for (int i = 0; i < donations.length(); i++) {
								// add appends, so calling this method twice would list each book
								// twice; it is called once, from onCreate.
								adapter.add(DonationBook.Parse(donations.getJSONObject(i)));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		};

		// Network errors are ignored, leaving the header and list empty.
		Response.ErrorListener errListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {

			}
		};

		JsonObjectRequest r = new JsonObjectRequest(Request.Method.POST, app.getBaseUrl() + API.DONATIONS_DETAIL, jo, listener, errListener);
		app.log(this, r.getUrl());
		app.log(this, "order_id : " + orderId);
		app.getRequestQueue().add(r);
	}

	@Override
	public void onClick(View v) {
		if (v == tvPanduan) {
			HelpPayementDialog spd = new HelpPayementDialog();
			Bundle b= new Bundle();
			b.putString("bank_tutorial", bankTutorial);
			spd.setArguments(b);
			spd.show(getSupportFragmentManager(), "payment-help");
		} else if (v== btnUploadStruk)
		{
			// The upload goes through a confirmation dialog before the image chooser appears.
			dialogConfirm();
		}
	}
	

	/**
	 * No action is taken for book edits or deletes on this screen; these satisfy the adapter's
	 * listener interface.
	 */
	@Override
	public void onEdit(DonationBook book) {

	}

	@Override
	public void onDelete(DonationBook book) {

	}

	private void showPickCameraOrGallery() {
		CharSequence[] options = { "Ambil Foto", "Pilih dari Galeri" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(options, new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Item 0 opens the camera only when app.isPermissionGranted returns true for
				// CAMERA; otherwise the tap does nothing. Item 1 opens the gallery picker.
				if (item == 0) {
					if (app.isPermissionGranted(Manifest.permission.CAMERA)) {
						onCaptureImage();
					}
				} else {
					pickImage();
				}
			}
		});

		AlertDialog ad = builder.create();
		ad.show();
	}

	public void back(View v) {
		finish();
	}

	public void onCaptureImage() {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "IMG_" + timeStamp + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Inserts an empty MediaStore image entry and passes its Uri as EXTRA_OUTPUT so the camera
		// writes the full image there. The Uri is kept in fileUri because the camera result
		// usually carries no data Uri.
		fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, REQUEST_TAKE_CAMERA);
	}

	void pickImage() {
		Intent i = new Intent();
		i.setType("image/*");
		i.setAction(Intent.ACTION_GET_CONTENT);
		// CATEGORY_OPENABLE asks for content that can be opened as a stream, which getThumbnail
		// needs.
		i.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(i, REQUEST_PICK_FROM_GALLERY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_FROM_GALLERY || requestCode == REQUEST_TAKE_CAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// A gallery pick returns its Uri in the result intent; a camera capture
					// usually does not, so the stored fileUri is used instead.
					if (data != null && data.getData() != null) {
						selectedAva = getThumbnail(data.getData());
					} else {
						if (fileUri == null) {
							app.shortToast(getString(R.string.failed));
							return;
						}
						selectedAva = getThumbnail(fileUri);
					}

					// getThumbnail returns null when the image bounds cannot be read.
					if (selectedAva == null) {
						app.shortToast(getString(R.string.failed));
						return;
					}

					// Extract thumbnail image
					int dimension = 0;
					// Crops to a centred square of the shorter side; a 400x300 bitmap becomes
					// 300x300.
					if (selectedAva.getWidth() < selectedAva.getHeight())
						dimension = selectedAva.getWidth();
					else
						dimension = selectedAva.getHeight();
					selectedAva = ThumbnailUtils.extractThumbnail(selectedAva, dimension, dimension);

					// The upload starts as soon as the image is ready; no preview step comes
					// first.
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
	 * Decodes in two passes: the first reads only the dimensions, the second decodes with a
	 * power-of-two sample size. The stream is opened twice because the first decode consumes it.
	 */
	public Bitmap getThumbnail(Uri uri) throws FileNotFoundException, IOException {
		InputStream input = this.getContentResolver().openInputStream(uri);

		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();

		// BitmapFactory reports -1 when it cannot decode the bounds.
		if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
			return null;

		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

		// The division is integer division, done before widening to double: 1000/250 gives 4, then
		// sample 4 and a 250-pixel side; 600/250 gives 2.
		double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true;// optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		input = this.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();
		return bitmap;
	}

	void startUpdateAvatarService() {
		base64String = BitMapToString(selectedAva);
		new UploadBuktiBayar().execute(base64String);
	}

	public String BitMapToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect. Base64.DEFAULT inserts
		// line breaks into the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		String temp = Base64.encodeToString(b, Base64.DEFAULT);
		return temp;
	}

	/**
	 * Builds a title-less confirmation dialog. Kembali only dismisses it; Konfirmasi opens the
	 * camera-or-gallery chooser and then dismisses it.
	 */
	public void dialogConfirm() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog_confirmation);

		btnKembali = (MocoButton) dialog.findViewById(R.id.alert_dialog_confirmation_btnkembali);
		btnKonfirmasi = (MocoButton) dialog.findViewById(R.id.alert_dialog_confirmation_btnconfirm);
		btnKembali.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		btnKonfirmasi.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				showPickCameraOrGallery();
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	

	/**
	 * Posts the receipt image and keeps the response's meta code in respon. doInBackground reads
	 * the base64String field rather than its argument. Any exception is swallowed, leaving respon
	 * at 0, and onPostExecute compares that value with API.RESPONSE.SUCCESS.
	 */
	class UploadBuktiBayar extends AsyncTask<String, Void, String> {
		int respon;
		protected void onPreExecute() {
			super.onPreExecute();
			btnUploadStruk.setText(getString(R.string.please_wait));
		}

		@Override
		protected String doInBackground(String... url) {
			try {
				// The token and donation id go in the query string; the body carries only the
				// image.
				URL u = new URL(app.getBaseUrl() + API.DONATIONS_UPLOAD_CONFIRMATION + "?access_token=" + app.getToken() + "&id_donation=" + donationId);
				app.log(this, app.getBaseUrl() + API.DONATIONS_UPLOAD_CONFIRMATION);
				HttpURLConnection conn = (HttpURLConnection) u.openConnection();
				conn.addRequestProperty("Content-type", "canvas/upload");
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				// The body is a data URI: the PNG prefix followed by the Base64 text.
				os.write(("data:image/png;base64," + base64String).getBytes());
				conn.connect();

				InputStream input = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));
				StringBuffer buffer = new StringBuffer();
				String line = "";

				// readLine drops line breaks, so the JSON is rebuilt as one string before parsing.
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}

				String finalJson = buffer.toString();

				JSONObject resp = new JSONObject(finalJson);
				JSONObject meta = resp.getJSONObject(API.RESPONSE.META);
				respon = meta.getInt(API.RESPONSE.CODE);
			} catch (Exception e) {
			}

			// The result is returned through the respon field, not this value.
			return null;
		}

		@Override
		protected void onPostExecute(String resultString) {
			super.onPostExecute(resultString);
			
			// Restores the label that onPreExecute replaced with the wait message.
			btnUploadStruk.setText(getString(R.string.send));
			
			if (respon == API.RESPONSE.SUCCESS) {
				app.shortToast(getString(R.string.succes));
				// On success the activity closes; on failure it stays open so the user can try
				// again.
				finish();
			} else {
				app.longToast(getString(R.string.failed));
			}
		}
	}
	

	// Broadcast receiver untuk update foto BUKTI TRANSFER
	class UpdatePhotoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reports an upload result received by broadcast: it sets RESULT_OK or RESULT_CANCELED
			// for the calling activity and shows a toast, but does not finish this activity.
			if (intent.getAction().equalsIgnoreCase("mam.reader.ijakarta.upload_bukti_transfer")) {
				
				String msg = "";
				
				if (intent.getBooleanExtra("succeed", false)) {
					msg = getString(R.string.succes);
					DonationDetailActVirtual.this.setResult(Activity.RESULT_OK);
				} else {
					msg = getString(R.string.failed);
					DonationDetailActVirtual.this.setResult(Activity.RESULT_CANCELED);
				}

				app.shortToast(msg);
			}
		}

	}

}
