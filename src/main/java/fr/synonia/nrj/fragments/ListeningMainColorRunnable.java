/*
 * Wraps ListeningFragment.refreshOnMainColorChange as a Runnable for deferred execution; the
 * fragment is held by this object until it runs.
 */
package fr.synonia.nrj.fragments;

final class ListeningMainColorRunnable implements Runnable{
    private final ListeningFragment fragment;

    private ListeningMainColorRunnable(ListeningFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(ListeningFragment fragment) {
        return new ListeningMainColorRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.refreshOnMainColorChange();
    }
}
