/*
 * Binds LiveFragment's five view fields to views found in the source by layout id, and clears them
 * again in reset. Each lookup uses findRequiredView, which fails with the quoted field description
 * if the id is missing. castView then converts the view to the field's declared type.
 */
package fr.synonia.nrj.fragments;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class LiveFragment$$ViewInjector<T extends fr.synonia.nrj.fragments.LiveFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.liveClaim, "field 'liveClaim'");
        target.liveClaim = finder.castView(view, R.id.liveClaim, "field 'liveClaim'");
        view = finder.findRequiredView(source, R.id.liveLogo, "field 'liveLogo'");
        target.liveLogo = finder.castView(view, R.id.liveLogo, "field 'liveLogo'");
        view = finder.findRequiredView(source, R.id.livePlay, "field 'livePlay'");
        target.livePlay = finder.castView(view, R.id.livePlay, "field 'livePlay'");
        view = finder.findRequiredView(source, R.id.liveReminderLayout, "field 'liveReminderLayout'");
        // liveReminderLayout is declared as a plain View, so the found view is assigned without a
        // cast.
        target.liveReminderLayout = view;
        view = finder.findRequiredView(source, R.id.liveSwitch, "field 'liveSwitch'");
        target.liveSwitch = finder.castView(view, R.id.liveSwitch, "field 'liveSwitch'");
    }

    @Override
    public void reset(T target) {
        // Nulling every field drops the fragment's references to the old view hierarchy; inject
        // must run again before the fields are used.
        target.liveClaim = null;
        target.liveLogo = null;
        target.livePlay = null;
        target.liveReminderLayout = null;
        target.liveSwitch = null;
    }
}
