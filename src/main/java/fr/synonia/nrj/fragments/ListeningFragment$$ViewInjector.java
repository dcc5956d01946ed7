/*
 * Binds the fragment's list and grid fields from the inflated layout by id, then clears them again
 * in reset. Both lookups are optional, so a layout lacking either id leaves that field null
 * instead of failing injection.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import fr.redshift.nrjmaurice.R;

public class ListeningFragment$$ViewInjector<T extends ListeningFragment> implements Injector<T> {
  @Override public void inject(Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.listeningListView, null);
    target.listeningListView = finder.castView(view, R.id.listeningListView, "field 'listeningListView'");
    view = finder.findOptionalView(source, R.id.listeningGridView, null);
    target.listeningGridView = finder.castView(view, R.id.listeningGridView, "field 'listeningGridView'");
  }

  /**
   * Nulling both fields drops the references to views of a destroyed layout.
   */
  @Override public void reset(T target) {
    target.listeningListView = null;
    target.listeningGridView = null;
  }
}
