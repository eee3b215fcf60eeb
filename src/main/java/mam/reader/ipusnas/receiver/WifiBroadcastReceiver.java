/*
 * Turns each connectivity broadcast into a connected or not-connected flag and passes it to the
 * single static listener, if one is set. A missing active network counts as disconnected.
 */
package mam.reader.ipusnas.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Static, so there is one listener at a time, and whoever set it last receives every callback.
	 */
	public static WifiReceiverListener wifiReceiverListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
		if (wifiReceiverListener != null) {
			wifiReceiverListener.onNetworkConnectionChanged(isConnected);
		}
	}

	public interface WifiReceiverListener {
		void onNetworkConnectionChanged(boolean isConnected);
	}
}
