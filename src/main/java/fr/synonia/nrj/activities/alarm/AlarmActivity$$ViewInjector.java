/*
 * Binds the alarm screen's views into an AlarmActivity's fields and clears them again, following
 * ButterKnife's Injector contract. inject looks up each of the six view ids in the given source
 * and casts it to the field's declared type; reset nulls the same six fields so the target no
 * longer holds the views.
 */
package fr.synonia.nrj.activities.alarm;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class AlarmActivity$$ViewInjector<T extends fr.synonia.nrj.activities.alarm.AlarmActivity> implements ButterKnife.Injector<T> {
  /**
   * Every view is required: findRequiredView fails when the id is absent and castView fails when
   * the view is not of the field's type, and the quoted text names the field in that failure.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.alarmBell, "field 'alarmBell'");
    target.alarmBell = (ImageView) finder.castView(view, R.id.alarmBell, "field 'alarmBell'");
    view = finder.findRequiredView(source, R.id.centerLayout, "field 'centerLayout'");
    target.centerLayout = (RelativeLayout) finder.castView(view, R.id.centerLayout, "field 'centerLayout'");
    view = finder.findRequiredView(source, R.id.centerText, "field 'centerText'");
    target.centerText = (TextView) finder.castView(view, R.id.centerText, "field 'centerText'");
    // The snoozeView id is bound to the field snoozeButton, so id and field names differ here.
    view = finder.findRequiredView(source, R.id.snoozeView, "field 'snoozeButton'");
    target.snoozeButton = (TextView) finder.castView(view, R.id.snoozeView, "field 'snoozeButton'");
    view = finder.findRequiredView(source, R.id.closeButton, "field 'closeButton'");
    target.closeButton = (ImageButton) finder.castView(view, R.id.closeButton, "field 'closeButton'");
    view = finder.findRequiredView(source, R.id.alarmContainer, "field 'alarmContainer'");
    target.alarmContainer = (RelativeLayout) finder.castView(view, R.id.alarmContainer, "field 'alarmContainer'");
  }

  @Override public void reset(T target) {
    target.alarmBell = null;
    target.centerLayout = null;
    target.centerText = null;
    target.snoozeButton = null;
    target.closeButton = null;
    target.alarmContainer = null;
  }
}
