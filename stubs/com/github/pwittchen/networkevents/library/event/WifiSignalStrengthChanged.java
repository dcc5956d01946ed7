/*
 * Stand-in for NetworkEvents' WifiSignalStrengthChanged: posted when the Wi-Fi signal strength
 * changes.
 */
package com.github.pwittchen.networkevents.library.event;

public class WifiSignalStrengthChanged {
}
