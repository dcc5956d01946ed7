/*
 * Wraps MenuFragment.refreshApplicationIcons as a Runnable for deferred execution, holding the
 * fragment until the call happens.
 */
package fr.synonia.nrj.fragments;

final class MenuAppIconsRunnable implements Runnable{
    private final MenuFragment fragment;

    private MenuAppIconsRunnable(MenuFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(MenuFragment fragment) {
        return new MenuAppIconsRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.refreshApplicationIcons();
    }
}
