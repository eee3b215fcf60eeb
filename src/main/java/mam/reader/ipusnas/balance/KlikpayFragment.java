/*
 * Shows a payment form from a local asset page in a WebView and fills it with ten values taken
 * from the fragment's arguments through a JavaScript call once that page loads. When navigation
 * reaches a URL containing the callback value, it hands that URL to an activity intent and
 * finishes the host activity. Arguments are read in onCreate, so they must be set before the
 * fragment is created.
 */
package mam.reader.ipusnas.balance;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoWebView;

public class KlikpayFragment extends Fragment {
	private String klikPayCode;
	private String transactionNo;
	private String totalAmount;
	private String transactionDate;
	private String currency;
	private String payType;
	private String callback;
	private String descp;
	private String signature;
	private String klikPayUrl;

	/**
	 * Every field joined as name=value pairs, each prefixed with '&'; built in setValues.
	 */
	String params;
	private String miscFree;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setValues();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.klikpay_frag, null);

		MocoWebView webView = (MocoWebView) rootView.findViewById(R.id.klikpay_frag_webview);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());
		webView.loadUrl("file:///android_asset/form_klik_pay.html");

		return rootView;
	}

	private void setValues() {
		// A null arguments Bundle makes the first getString throw. A missing key yields null,
		// which appears as "null" wherever it is concatenated.
		Bundle b = getArguments();
		klikPayCode = b.getString("klikPayCode");
		transactionNo = b.getString("transactionNo");
		totalAmount = b.getString("totalAmount");
		transactionDate = b.getString("transactionDate");
		currency = b.getString("currency");
		payType = b.getString("payType");
		callback = b.getString("callback");
		descp = b.getString("descp");
		signature = b.getString("signature");
		klikPayUrl = b.getString("klikPayUrl");

		params = 	"&klikPayCode=" 		+ klikPayCode
					+"&transactionNo=" 	+ transactionNo
					+"&totalAmount=" 		+ totalAmount
					+"&transactionDate="	+ transactionDate
					+"&currency="			+ currency
					+"&payType="			+ payType
					+"&callback="			+ callback
					+"&descp="				+ descp
					+"&signature="			+ signature
					+"&klikPayUrl="		+ klikPayUrl;
	}

	class MyWebChromeClient extends WebChromeClient {

	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// On a match, it starts an intent with the host activity's action constant carrying
			// the URL, then finishes the host. Returning true stops the WebView from loading that
			// URL itself.
			if(url.contains(callback)) {
				Intent intent = new Intent(KlikpayActivity.ACTION_KLIKPAY, Uri.parse(url));
				getActivity().startActivity(intent);
				getActivity().finish();
				return true;
			}

			// Any other URL is loaded by the WebView as usual.
			return false;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// never load or post payment data to a page whose certificate cannot be verified
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Only the local form page receives values, so pages loaded after the form is
			// submitted are left as they are.
			if (url.equals("file:///android_asset/form_klik_pay.html")) {
				// The arguments follow the order setValue expects: transactionDate comes after
				// callback and signature, not in field order. Each value is placed inside single
				// quotes.
				view.loadUrl("javascript:setValue('"+ klikPayCode +"','"+ transactionNo +"'" +
						", '"+ totalAmount +"','"+ currency +"','"+ payType +"', '"+ callback +"'" +
						",'"+ transactionDate +"', '"+ signature +"'" +
						",'"+ klikPayUrl +"')");
			}
		}
	}
}
