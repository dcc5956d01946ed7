/*
 * Binds the add-alarm fragment's week container and time label from a view source through
 * ButterKnife's finder, which fails if either id is absent. The container stays a plain View while
 * the label goes through castView; reset clears both references.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class AddAlarmFragment$$ViewInjector<T extends fr.synonia.nrj.fragments.AddAlarmFragment> implements ButterKnife.Injector<T>{
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.alarmWeekView, "field 'weekView'");
    target.weekView = view;
    view = finder.findRequiredView(source, R.id.addAlarmTextView, "field 'addAlarmTextView'");
    target.addAlarmTextView = finder.castView(view, R.id.addAlarmTextView, "field 'addAlarmTextView'");
  }

  @Override public void reset(T target) {
    target.weekView = null;

    target.addAlarmTextView = null;
  }
}
