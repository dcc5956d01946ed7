/*
 * Wraps ListeningFragment.refreshOnPlayingStateChange as a Runnable for deferred execution; the
 * fragment is held by this object until it runs or is dropped.
 */
package fr.synonia.nrj.fragments;

final class ListeningPlayingStateRunnable implements Runnable{
    private final ListeningFragment fragment;

    private ListeningPlayingStateRunnable(ListeningFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(ListeningFragment fragment) {
        return new ListeningPlayingStateRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.refreshOnPlayingStateChange();
    }
}
