/*
 * Binds the mixtapes screen's pager, tab strip and banner container from a layout source onto a
 * MixtapesFragment, and clears the same three fields on reset. Each view is looked up with
 * findRequiredView, so a layout missing any of the three ids makes inject fail instead of leaving
 * a field null.
 */
package fr.synonia.nrj.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;

import fr.redshift.nrjmaurice.R;

public class MixtapesFragment$$ViewInjector<T extends MixtapesFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mixtapesViewPager, "field 'pager'");
    target.pager = finder.castView(view, R.id.mixtapesViewPager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.mixtapesTabs, "field 'tabs'");
    target.tabs = finder.castView(view, R.id.mixtapesTabs, "field 'tabs'");
    view = finder.findRequiredView(source, R.id.banner, "field 'banner'");
    target.banner = finder.castView(view, R.id.banner, "field 'banner'");
  }

  /**
   * Drops the fragment's references to the three views once they are no longer in use.
   */
  @Override public void reset(T target) {
    target.pager = null;
    target.tabs = null;
    target.banner = null;
  }
}
