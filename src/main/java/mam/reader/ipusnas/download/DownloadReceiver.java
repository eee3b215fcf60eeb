/*
 * Turns download broadcasts into short toasts. The start action shows a fixed text, while the
 * success and failure actions show the "message" extra sent with them. Progress, cannot-start and
 * any other actions produce nothing.
 */
package mam.reader.ipusnas.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class DownloadReceiver extends BroadcastReceiver {

    private Context mContext;

    public DownloadReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent i) {
        // The context is stored so show can build the toast; it is replaced on every broadcast.
        this.mContext = context;
        if (i.getAction().equals(DownloadService.ACTION_START_SERVICE)) {
            String message = "service started";
            show(message);
        } else if (i.getAction().equals(DownloadService.ACTION_DOWNLOAD_SUCCESS)) {
            String message = i.getExtras().getString("message");
            show(message);
        } else if (i.getAction().equals(DownloadService.ACTION_DOWNLOAD_FAILED)) {
            String message = i.getExtras().getString("message");
            show(message);
        }
    }

    private void show(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

}
