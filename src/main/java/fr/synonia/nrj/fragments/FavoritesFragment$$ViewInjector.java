/*
 * Binds the four optional views of the favorites fragment from a layout source and clears them
 * again. inject and reset touch the same four fields, so a field added to one must also be added
 * to the other.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class FavoritesFragment$$ViewInjector<T extends FavoritesFragment> implements ButterKnife.Injector<T> {
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        // findOptionalView is given a null description, so an id missing from the current layout
        // leaves the field null instead of failing the whole injection.
        target.favoritesListView = (ListView) finder.castView((View) finder.findOptionalView(source, R.id.favoritesListView, null), R.id.favoritesListView, "field 'favoritesListView'");
        target.topOverlay = (View) finder.findOptionalView(source, R.id.topOverlay, null);
        target.favoritesGridView = (GridView) finder.castView((View) finder.findOptionalView(source, R.id.favoritesGridView, null), R.id.favoritesGridView, "field 'favoritesGridView'");
        target.favoritePlaceholder = (View) finder.findOptionalView(source, R.id.favoritePlaceholder, null);
    }

    public void reset(T target) {
        target.favoritesListView = null;
        target.topOverlay = null;
        target.favoritesGridView = null;
        target.favoritePlaceholder = null;
    }
}
