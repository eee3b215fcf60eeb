/*
 * Activity that shows one library's logo, name, address and about text, taken from the Parcelable
 * "library" intent extra; the about text is rendered as HTML, with a fixed string in its place
 * when it is absent.
 */
package mam.reader.ipusnas.epustaka;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.elibrary.Library;
import mam.reader.ipusnas.view.MocoTextView;

/**
 * Shows description of a library
 */
public class EpustakaDescriptionActivity extends Activity {
    AksaramayaApp app;
    Context mContext;
    Library lib;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epustaka_description);
        app = (AksaramayaApp) getApplication();
        mContext = this;
        // lib stays null when the extra is missing, and initView reads it directly, so callers
        // must supply it.
        if (getIntent().hasExtra("library")) {
            lib = getIntent().getParcelableExtra("library");
        }

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void initView() {
        ImageView ivCover = (ImageView) findViewById(R.id.epustaka_description_ivCover);
        MocoTextView tvName = (MocoTextView) findViewById(R.id.epustaka_description_tvName);
        MocoTextView tvPlace = (MocoTextView) findViewById(R.id.epustaka_description_tvPlace);
        MocoTextView tvDescription = (MocoTextView) findViewById(R.id.epustaka_description_tvDescription);

        // The logo loads asynchronously through the app's shared image loader with the
        // library-logo display options.
        app.getUniversalImageLoader().displayImage(lib.getLogo(), ivCover, app.getSimpleDisplayOption(AksaramayaApp.EPUSTAKA_LOGO), app.getFirstAnimationDisplay());
        tvName.setText(lib.getName());
        tvPlace.setText(lib.getAddress());
        if (lib.getAbout() != null) {
            tvDescription.setText(Html.fromHtml(lib.getAbout()));
        } else {
            tvDescription.setText(getString(R.string.no_description));
        }
    }

    /**
     * Public with a single View parameter, the signature an XML android:onClick handler needs;
     * finishing returns to the previous screen.
     */
    public void back(View v) {
        finish();
    }
}
