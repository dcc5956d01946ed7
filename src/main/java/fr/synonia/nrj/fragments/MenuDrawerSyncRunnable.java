/*
 * Wraps MenuFragment.syncDrawerState as a Runnable for deferred execution, holding the fragment
 * until the call happens.
 */
package fr.synonia.nrj.fragments;

final class MenuDrawerSyncRunnable implements Runnable{
    private final MenuFragment fragment;

    private MenuDrawerSyncRunnable(MenuFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(MenuFragment fragment) {
        return new MenuDrawerSyncRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.syncDrawerState();
    }
}
