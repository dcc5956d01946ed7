/*
 * Stand-in for Google Play services' WebImage: the address of a picture sent to a cast device.
 */
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {

    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }
}
