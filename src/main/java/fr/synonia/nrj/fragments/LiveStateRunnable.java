/*
 * Wraps LiveFragment.updateLiveState as a Runnable for deferred execution; the fragment stays
 * referenced until it runs.
 */
package fr.synonia.nrj.fragments;

final class LiveStateRunnable implements Runnable{
    private final LiveFragment fragment;

    private LiveStateRunnable(LiveFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(LiveFragment fragment) {
        return new LiveStateRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.updateLiveState();
    }
}
