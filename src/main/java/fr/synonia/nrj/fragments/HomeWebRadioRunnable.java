/*
 * Holds one WebRadios and, when run, calls HomeFragment.revealWebRadioCover with it. The radio is
 * fixed when create is called, so posting the Runnable later still reveals that same radio.
 */
package fr.synonia.nrj.fragments;

import fr.synonia.nrj.models.WebRadios;

final class HomeWebRadioRunnable implements Runnable {
    private final HomeFragment fragment;

    private final WebRadios radios;

    private HomeWebRadioRunnable(HomeFragment fragment, WebRadios radios) {
        this.fragment = fragment;
        this.radios = radios;
    }

    public static Runnable create(HomeFragment fragment, WebRadios radios) {
        return new HomeWebRadioRunnable(fragment, radios);
    }

    @Override
    public void run() {
        fragment.revealWebRadioCover(radios);
    }
}
