/*
 * Turns connectivity broadcasts into one of three listener calls. It reads the active network each
 * time a broadcast arrives, rather than reading the intent's extras. The listener is fixed at
 * construction and is called on whatever thread runs the receiver.
 */
package util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports each connectivity change as Wi-Fi, mobile or offline, judged by the active network.
 */
public class WifiScanReceiver extends BroadcastReceiver {

    /**
     * There is one callback per state, and each fires on every broadcast even when the state has
     * not changed, because the receiver keeps no record of the previous state.
     */
    public interface OnNetworkStateChangedListener {
        void changedToWifi();

        void changedToMobile();

        void changedToOffline();
    }

    private OnNetworkStateChangedListener listener;

    public WifiScanReceiver(OnNetworkStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Having no active network and having one that is not yet connected both count as offline.
        if (info == null || !info.isConnected()) {
            listener.changedToOffline();
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            listener.changedToWifi();
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            listener.changedToMobile();
        }
    }
}
