/*
 * Defers ListeningFragment.startLoginIfNeeded for one WebRadios value until the Runnable runs,
 * keeping both the fragment and that value alive until then.
 */
package fr.synonia.nrj.fragments;

import fr.synonia.nrj.models.WebRadios;

final class ListeningWebRadiosRunnable implements Runnable{
    private final ListeningFragment fragment;
    private final WebRadios radios;

    private ListeningWebRadiosRunnable(ListeningFragment fragment, WebRadios radios) {
        this.fragment = fragment;
        this.radios = radios;
    }

    public static Runnable create(ListeningFragment fragment, WebRadios radios) {
        return new ListeningWebRadiosRunnable(fragment, radios);
    }

    @Override
    public void run() {
        // The radios captured at creation are passed, so a later change elsewhere does not alter
        // what this call sees.
        fragment.startLoginIfNeeded(radios);
    }
}
