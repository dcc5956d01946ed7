/*
 * Runnable built through create that calls SuggestionsFragment.refreshList when run, so the
 * refresh can be posted and done later.
 */
package fr.synonia.nrj.fragments;

/**
 * Lets refreshList be posted to the UI thread.
 */
final class SuggestionsListRefresh implements Runnable {
    private final SuggestionsFragment fragment;

    private SuggestionsListRefresh(SuggestionsFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(SuggestionsFragment fragment) {
        return new SuggestionsListRefresh(fragment);
    }

    @Override
    public void run() {
        fragment.refreshList();
    }
}
