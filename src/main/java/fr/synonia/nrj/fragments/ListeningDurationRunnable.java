/*
 * Wraps ListeningFragment.refreshOnDurationAvailable as a Runnable, so it can be handed to
 * anything that runs Runnables; the fragment stays referenced until then.
 */
package fr.synonia.nrj.fragments;

final class ListeningDurationRunnable implements Runnable{
    private final ListeningFragment fragment;

    private ListeningDurationRunnable(ListeningFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(ListeningFragment fragment) {
        return new ListeningDurationRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.refreshOnDurationAvailable();
    }
}
