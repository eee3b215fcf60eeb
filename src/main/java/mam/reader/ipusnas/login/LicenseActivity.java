/*
 * Shows either the terms of use or the privacy policy in a WebView with a matching title, chosen
 * by the "showWhat" extra. It returns accept or decline to the caller as the activity result. The
 * "hideButtons" extra hides the accept/decline panel, leaving only back.
 */
package mam.reader.ipusnas.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Locale;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;

public class LicenseActivity extends Activity {

    /**
     * Values for the "showWhat" extra. Any value other than SHOW_TOC selects the privacy policy,
     * including a missing extra, which reads as 0.
     */
    public static int SHOW_PRIVACY_POLICY = 2;

    public static int SHOW_TOC = 1;

    AksaramayaApp app;
    Context mContext;
    boolean hideButtons;
    int showWhat;       // SHOW_TOC or SHOW_PRIVACY_POLICY
    String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (AksaramayaApp) getApplication();
        mContext = this;
        // The launching intent must carry extras, because they are read without a null check, and
        // this happens before super.onCreate.
        Bundle extras = getIntent().getExtras();
        showWhat = extras.getInt("showWhat");
        // hideButtons keeps its default of false when the extra is absent, so the panel is shown.
        if (getIntent().getExtras().containsKey("hideButtons")) {
            hideButtons = getIntent().getExtras().getBoolean("hideButtons");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_act);

        language = Locale.getDefault().getDisplayLanguage();

        TextView tvTitle = (TextView) findViewById(R.id.license_act_tvTitle);
        WebView wv = (WebView) findViewById(R.id.license_act_webview);
        WebSettings webSettings = wv.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setJavaScriptEnabled(true);
        if (showWhat == SHOW_TOC) {
            tvTitle.setText(getResources().getString(R.string.term));
            if (app.isOffline()) {
                wv.loadUrl("https://library.example/toc.html");
            } else {
                wv.loadUrl("https://library.example/toc.html");
            }
        } else {
            tvTitle.setText(getResources().getString(R.string.licensing_policy));
            if (app.isOffline()) {
                wv.loadUrl("https://library.example/policy.html");
            } else {
                wv.loadUrl("https://library.example/policy.html");
            }
        }

        if (hideButtons) {
            findViewById(R.id.license_act_panelButton).setVisibility(View.GONE);
        }
    }

    public void onDecline(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void onAccept(View v) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Finishes without setResult, so a caller waiting for a result receives RESULT_CANCELED, the
     * same as declining.
     */
    public void back(View v) {
        finish();
    }
}
