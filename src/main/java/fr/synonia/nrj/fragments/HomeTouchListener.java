/*
 * A touch listener that forwards each touch to HomeFragment.onTipsTouch and returns its boolean.
 * Android treats true as meaning the touch was consumed, which stops further handling of it.
 */
package fr.synonia.nrj.fragments;

import android.view.MotionEvent;
import android.view.View;

final class HomeTouchListener implements View.OnTouchListener {
    private final HomeFragment fragment;

    private HomeTouchListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnTouchListener create(HomeFragment fragment) {
        return new HomeTouchListener(fragment);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return fragment.onTipsTouch(view, event);
    }
}
