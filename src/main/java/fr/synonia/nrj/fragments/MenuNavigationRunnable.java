/*
 * Defers MenuFragment.notifyNavigationCallbacks for one menu position until the Runnable runs.
 */
package fr.synonia.nrj.fragments;

final class MenuNavigationRunnable implements Runnable{
    private final MenuFragment fragment;
    private final int position;

    private MenuNavigationRunnable(MenuFragment fragment, int position) {
        this.fragment = fragment;
        // Position is stored as a primitive copy, so later changes to the caller's variable do not
        // affect the pending call.
        this.position = position;
    }

    public static Runnable create(MenuFragment fragment, int position) {
        return new MenuNavigationRunnable(fragment, position);
    }

    @Override
    public void run() {
        fragment.notifyNavigationCallbacks(position);
    }
}
