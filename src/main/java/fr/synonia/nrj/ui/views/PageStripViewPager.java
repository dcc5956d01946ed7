package fr.synonia.nrj.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that tells which way it is scrolling: GOING_RIGHT while its scroll x grows (towards
 * the next page), GOING_LEFT while it shrinks, IDLE once the pager settles.
 */
public class PageStripViewPager extends ViewPager {

    public enum ScrollState {
        IDLE, GOING_LEFT, GOING_RIGHT
    }

    private ScrollState state = ScrollState.IDLE;

    public PageStripViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added first, so it runs before the listeners of the callers and they read IDLE.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    state = ScrollState.IDLE;
                }
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (l > oldl) {
            state = ScrollState.GOING_RIGHT;
        } else if (l < oldl) {
            state = ScrollState.GOING_LEFT;
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public ScrollState getState() {
        return state;
    }
}
