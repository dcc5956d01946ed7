/*
 * Stand-in for NetworkEvents' ConnectivityStatus: the kind of network the device is on.
 */
package com.github.pwittchen.networkevents.library;

public enum ConnectivityStatus {
    UNKNOWN, WIFI_CONNECTED, MOBILE_CONNECTED, OFFLINE
}
