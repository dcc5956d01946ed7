/*
 * Binds LiveVideoActivity's toolbar field to the required toolbar view when injected, and sets it
 * back to null on reset.
 */
package fr.synonia.nrj.activities;

import android.view.View;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class LiveVideoActivity$$ViewInjector<T extends fr.synonia.nrj.activities.LiveVideoActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    }

    @Override public void reset(T target) {
        target.toolbar = null;
    }
}
