/*
 * Runnable built through create that calls SuggestionsFragment.refreshPlayingState when run, so
 * the refresh can be posted and done later.
 */
package fr.synonia.nrj.fragments;

/**
 * Lets refreshPlayingState be posted to the UI thread.
 */
final class SuggestionsPlayStateRefresh implements Runnable {
    private final SuggestionsFragment fragment;

    private SuggestionsPlayStateRefresh(SuggestionsFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(SuggestionsFragment fragment) {
        return new SuggestionsPlayStateRefresh(fragment);
    }

    @Override
    public void run() {
        fragment.refreshPlayingState();
    }
}
