/*
 * An immutable pair of the pager's scroll state and horizontal offset, built either through the
 * constructor or through the newInstance factory.
 */
package fr.synonia.nrj.models.events;

import fr.synonia.nrj.ui.views.PageStripViewPager;

/**
 * Posted as the home pager scrolls: its scroll state and horizontal scroll.
 */
public class HomePagerEvent {

    private final PageStripViewPager.ScrollState state;
    private final int scrollX;

    public HomePagerEvent(PageStripViewPager.ScrollState state, int scrollX) {
        this.state = state;
        this.scrollX = scrollX;
    }

    /**
     * Same result as calling the constructor; instances are never cached or reused.
     */
    public static HomePagerEvent newInstance(PageStripViewPager.ScrollState state, int scrollX) {
        return new HomePagerEvent(state, scrollX);
    }

    public PageStripViewPager.ScrollState getState() {
        return state;
    }

    public int getScrollX() {
        return scrollX;
    }
}
