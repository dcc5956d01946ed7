/*
 * Holds a tips-text position (x and y offsets and a scale) plus a bitmap, and when run passes all
 * four to HomeFragment.positionTipsText. This lets the placement be queued and carried out later.
 */
package fr.synonia.nrj.fragments;

import android.graphics.Bitmap;

final class HomeBitmapUpdateRunnable implements Runnable {
    private final HomeFragment fragment;

    private final float xOffset;

    private final float yOffset;

    private final float scale;

    private final Bitmap bitmap;

    private HomeBitmapUpdateRunnable(HomeFragment fragment, float xOffset, float yOffset, float scale, Bitmap bitmap) {
        this.fragment = fragment;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.scale = scale;
        this.bitmap = bitmap;
    }

    /**
     * The values are stored as given and only read in run, so the fragment receives exactly the
     * bitmap and numbers passed here.
     */
    public static Runnable create(HomeFragment fragment, float xOffset, float yOffset, float scale, Bitmap bitmap) {
        return new HomeBitmapUpdateRunnable(fragment, xOffset, yOffset, scale, bitmap);
    }

    @Override
    public void run() {
        fragment.positionTipsText(xOffset, yOffset, scale, bitmap);
    }
}
