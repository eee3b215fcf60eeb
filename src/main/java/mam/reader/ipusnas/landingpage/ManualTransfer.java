/*
 * Static screen showing the manual_transfer layout; its back handler, bound by name from the
 * layout, just closes the activity.
 */
package mam.reader.ipusnas.landingpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import mam.reader.ipusnas.R;

public class ManualTransfer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_transfer);
    }
    
    public void back(View v) {
        finish();
    }
}
