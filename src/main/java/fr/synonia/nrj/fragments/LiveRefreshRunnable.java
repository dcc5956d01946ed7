/*
 * Wraps LiveFragment.refreshIfLive as a Runnable for deferred execution; the fragment stays
 * referenced until it runs.
 */
package fr.synonia.nrj.fragments;

final class LiveRefreshRunnable implements Runnable{
    private final LiveFragment fragment;

    private LiveRefreshRunnable(LiveFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(LiveFragment fragment) {
        return new LiveRefreshRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.refreshIfLive();
    }
}
