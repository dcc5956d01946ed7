/*
 * Stand-in for Google Play services' cast ApplicationMetadata: names the receiver application
 * that a launch started or joined.
 */
package com.google.android.gms.cast;

public class ApplicationMetadata {

    private final String applicationId;

    ApplicationMetadata(String applicationId) {
        this.applicationId = applicationId;
    }
}
