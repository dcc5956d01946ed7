/*
 * Wraps ListeningFragment.refreshOnLikesChange as a Runnable for deferred execution; the fragment
 * is held by this object until it runs.
 */
package fr.synonia.nrj.fragments;

final class ListeningLikesRunnable implements Runnable{
    private final ListeningFragment fragment;

    private ListeningLikesRunnable(ListeningFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(ListeningFragment fragment) {
        return new ListeningLikesRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.refreshOnLikesChange();
    }
}
