/*
 * Wraps MixtapesFragment.showBanner as a Runnable for deferred execution, holding the fragment
 * until the call happens.
 */
package fr.synonia.nrj.fragments;

final class MixtapesShowBannerRunnable implements Runnable{
    private final MixtapesFragment fragment;

    private MixtapesShowBannerRunnable(MixtapesFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(MixtapesFragment fragment) {
        return new MixtapesShowBannerRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.showBanner();
    }
}
