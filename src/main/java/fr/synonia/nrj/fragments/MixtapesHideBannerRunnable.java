/*
 * Wraps MixtapesFragment.hideBanner as a Runnable for deferred execution, holding the fragment
 * until the call happens.
 */
package fr.synonia.nrj.fragments;

final class MixtapesHideBannerRunnable implements Runnable{
    private final MixtapesFragment fragment;

    private MixtapesHideBannerRunnable(MixtapesFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(MixtapesFragment fragment) {
        return new MixtapesHideBannerRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.hideBanner();
    }
}
