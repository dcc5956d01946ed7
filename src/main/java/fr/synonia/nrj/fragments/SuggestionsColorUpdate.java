/*
 * Wraps one call to SuggestionsFragment.onMainColorChanged with the event fixed at creation, so
 * the call can be posted as a Runnable and run later. create is the only way to build one, and it
 * returns the object typed only as Runnable.
 */
package fr.synonia.nrj.fragments;

import fr.synonia.nrj.models.events.MainColorChangeEvent;

/**
 * Lets onMainColorChanged be posted to the UI thread with the event it handles.
 */
final class SuggestionsColorUpdate implements Runnable {
    private final SuggestionsFragment fragment;

    private final MainColorChangeEvent event;

    private SuggestionsColorUpdate(SuggestionsFragment fragment, MainColorChangeEvent event) {
        this.fragment = fragment;
        this.event = event;
    }

    public static Runnable create(SuggestionsFragment fragment, MainColorChangeEvent event) {
        return new SuggestionsColorUpdate(fragment, event);
    }

    @Override
    public void run() {
        fragment.onMainColorChanged(event);
    }
}
