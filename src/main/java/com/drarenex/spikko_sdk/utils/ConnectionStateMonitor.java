package com.drarenex.spikko_sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.drarenex.spikko_sdk.NetUtils;

/**
 * Network availability as LiveData: posts the current state when it becomes observed, then true or
 * false on each change of the default network while it is observed.
 */
public class ConnectionStateMonitor extends LiveData<Boolean> {

    private final Context context;
    private final ConnectivityManager connectivityManager;

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            postValue(true);
        }

        @Override
        public void onLost(@NonNull Network network) {
            postValue(NetUtils.isNetworkAvailable(context));
        }
    };

    public ConnectionStateMonitor(Context context) {
        this.context = context.getApplicationContext();
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected void onActive() {
        super.onActive();
        postValue(NetUtils.isNetworkAvailable(context));
        try {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } catch (RuntimeException ignored) {
            // no callback: the first state stays the only one
        }
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (RuntimeException ignored) {
            // was not registered
        }
    }
}
