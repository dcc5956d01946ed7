/*
 * Binds the two views of MixtapesAvailableFragment: inject looks each up by id in the source,
 * requires it to exist and casts it into the matching field, and reset clears both fields.
 */
package fr.synonia.nrj.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class MixtapesAvailableFragment$$ViewInjector<T extends MixtapesAvailableFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.mixtapesAvailableTitleTextView, "field 'mixtapesAvailableTitleTextView'");
        target.mixtapesAvailableTitleTextView = finder.castView(view, R.id.mixtapesAvailableTitleTextView, "field 'mixtapesAvailableTitleTextView'");
        view = finder.findRequiredView(source, R.id.mixtapesAvailableRecyclerView, "field 'mixtapesAvailableRecyclerView'");
        target.mixtapesAvailableRecyclerView = finder.castView(view, R.id.mixtapesAvailableRecyclerView, "field 'mixtapesAvailableRecyclerView'");
    }

    /**
     * Clearing the fields drops the fragment's view references; they must be injected again before
     * use.
     */
    @Override public void reset(T target) {
        target.mixtapesAvailableTitleTextView = null;
        target.mixtapesAvailableRecyclerView = null;
    }
}
