/*
 * Binds the alarm page's week container, clock label and next-alarm check box from a view source
 * through ButterKnife's finder, which fails if any id is absent. The container stays a plain View,
 * while the other two are cast to TextView and AppCompatCheckBox. reset nulls all three fields.
 */
package fr.synonia.nrj.fragments;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class AlarmPageFragment$$ViewInjector<T extends fr.synonia.nrj.fragments.AlarmPageFragment> implements ButterKnife.Injector<T>{
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.alarmWeekView, "field 'weekView'");
    target.weekView = view;
    view = finder.findRequiredView(source, R.id.alarmNowTextView, "field 'alarmNowTextView'");
    target.alarmNowTextView = (TextView) finder.castView(view, R.id.alarmNowTextView, "field 'alarmNowTextView'");
    view = finder.findRequiredView(source, R.id.alarmNextTextView, "field 'alarmNextTextView'");
    target.alarmNextTextView = (AppCompatCheckBox) finder.castView(view, R.id.alarmNextTextView, "field 'alarmNextTextView'");
  }

  @Override public void reset(T target) {
    target.weekView = null;

    target.alarmNowTextView = null;

    target.alarmNextTextView = null;
  }
}
