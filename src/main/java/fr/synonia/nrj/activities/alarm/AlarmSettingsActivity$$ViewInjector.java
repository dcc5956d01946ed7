/*
 * Binds the toolbar view into AlarmSettingsActivity's toolbar field for ButterKnife and nulls it
 * on reset; findRequiredView and castView fail if the id is missing or the view is not a Toolbar.
 */
package fr.synonia.nrj.activities.alarm;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class AlarmSettingsActivity$$ViewInjector<T extends fr.synonia.nrj.activities.alarm.AlarmSettingsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
  }
}
