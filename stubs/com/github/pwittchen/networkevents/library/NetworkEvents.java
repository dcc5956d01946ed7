/*
 * Stand-in for NetworkEvents: while registered, it listens to the system's connectivity and Wi-Fi
 * signal broadcasts and posts ConnectivityChanged (with the status read from ConnectivityManager)
 * and WifiSignalStrengthChanged to the bus.
 */
package com.github.pwittchen.networkevents.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.github.pwittchen.networkevents.library.event.ConnectivityChanged;
import com.github.pwittchen.networkevents.library.event.WifiSignalStrengthChanged;

/**
 * Each broadcast posts a new event, even when the status has not changed; the status is read at
 * that moment from the active network, and any connected type other than Wi-Fi or mobile gives
 * UNKNOWN.
 */
public class NetworkEvents {

    private final Context context;
    private final BusWrapper bus;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {
                bus.post(new WifiSignalStrengthChanged());
            } else {
                bus.post(new ConnectivityChanged(readStatus()));
            }
        }
    };

    public NetworkEvents(Context context, BusWrapper bus) {
        this.context = context;
        this.bus = bus;
    }

    public void register() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    private ConnectivityStatus readStatus() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return ConnectivityStatus.OFFLINE;
        }
        if (network.getType() == ConnectivityManager.TYPE_WIFI) {
            return ConnectivityStatus.WIFI_CONNECTED;
        }
        if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
            return ConnectivityStatus.MOBILE_CONNECTED;
        }
        return ConnectivityStatus.UNKNOWN;
    }
}
