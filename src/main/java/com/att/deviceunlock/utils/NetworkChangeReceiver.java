/*
 * Turns each connectivity broadcast into a view update: it asks the ConnectivityManager for the
 * active network and either clears the view's error or shows the connection error.
 */
package com.att.deviceunlock.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.att.deviceunlock.main.MainContract;

/**
 * Shows the connection error while the phone is offline and clears it once it is back
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private MainContract.MainView view;

    public NetworkChangeReceiver(MainContract.MainView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null with no active network; that case, or a network still
        // connecting, counts as offline.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            view.clearError();
        } else {
            view.showConnectionError();
        }
    }
}
