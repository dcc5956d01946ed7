package fr.synonia.nrj.util;

import android.os.Bundle;

/**
 * Media session extras that ask car and watch players to keep the queue, next and previous
 * buttons in place even while the action is not available.
 */
public class ExtrasHelper {

    private static final String CAR_RESERVE_QUEUE = "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_QUEUE";
    private static final String CAR_RESERVE_NEXT = "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT";
    private static final String CAR_RESERVE_PREVIOUS = "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS";
    private static final String WEAR_RESERVE_NEXT = "android.support.wearable.media.extra.RESERVE_SLOT_SKIP_TO_NEXT";
    private static final String WEAR_RESERVE_PREVIOUS = "android.support.wearable.media.extra.RESERVE_SLOT_SKIP_TO_PREVIOUS";

    public static void applyFlags(Bundle extras, boolean queue, boolean next, boolean previous) {
        extras.putBoolean(CAR_RESERVE_QUEUE, queue);
        extras.putBoolean(CAR_RESERVE_NEXT, next);
        extras.putBoolean(CAR_RESERVE_PREVIOUS, previous);
        extras.putBoolean(WEAR_RESERVE_NEXT, next);
        extras.putBoolean(WEAR_RESERVE_PREVIOUS, previous);
    }
}
