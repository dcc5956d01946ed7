/*
 * Binds the alarm screen's pager and tab strip from a view source through ButterKnife's finder,
 * which fails if an id is absent, and casts each view to its field type. reset nulls both fields
 * so the fragment holds no views after teardown.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;

import fr.synonia.nrj.ui.views.PageStripViewPager;
import fr.redshift.nrjmaurice.R;

public class AlarmFragment$$ViewInjector<T extends fr.synonia.nrj.fragments.AlarmFragment> implements ButterKnife.Injector<T>{
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = (PageStripViewPager) finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = (PagerSlidingTabStrip) finder.castView(view, R.id.tabs, "field 'tabs'");
  }

  @Override public void reset(T target) {
    target.pager = null;

    target.tabs = null;
  }
}
