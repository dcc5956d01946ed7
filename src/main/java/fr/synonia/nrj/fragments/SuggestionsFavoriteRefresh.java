/*
 * Runnable built through create that calls SuggestionsFragment.refreshFavorites when run, so the
 * refresh can be posted and done later.
 */
package fr.synonia.nrj.fragments;

/**
 * Lets refreshFavorites be posted to the UI thread.
 */
final class SuggestionsFavoriteRefresh implements Runnable {
    private final SuggestionsFragment fragment;

    private SuggestionsFavoriteRefresh(SuggestionsFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(SuggestionsFragment fragment) {
        return new SuggestionsFavoriteRefresh(fragment);
    }

    @Override
    public void run() {
        fragment.refreshFavorites();
    }
}
