/*
 * Binds the six views of the alarm settings screen into the fragment's package-visible fields, and
 * later releases them. inject looks up each view by its resource id through the Finder, which
 * throws when a required view is missing. It then casts the view to the declared type of its
 * field. reset nulls the same six fields, so inject has to run again before any of them is used.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class AlarmSettingsFragment$$ViewInjector<T extends fr.synonia.nrj.fragments.AlarmSettingsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The quoted field name is only used to build the error message when the view is missing or
    // has the wrong type.
    view = finder.findRequiredView(source, R.id.settingsRepeatingButton, "field 'settingsRepeatingButton'");
    target.settingsRepeatingButton = finder.castView(view, R.id.settingsRepeatingButton, "field 'settingsRepeatingButton'");
    view = finder.findRequiredView(source, R.id.settingAlarmRepeatingLabel, "field 'settingAlarmRepeatingLabel'");
    target.settingAlarmRepeatingLabel = finder.castView(view, R.id.settingAlarmRepeatingLabel, "field 'settingAlarmRepeatingLabel'");
    view = finder.findRequiredView(source, R.id.settingsRadioButton, "field 'settingsRadioButton'");
    target.settingsRadioButton = finder.castView(view, R.id.settingsRadioButton, "field 'settingsRadioButton'");
    view = finder.findRequiredView(source, R.id.settingsAlarmRadioImageView, "field 'settingsAlarmRadioImageView'");
    target.settingsAlarmRadioImageView = finder.castView(view, R.id.settingsAlarmRadioImageView, "field 'settingsAlarmRadioImageView'");
    view = finder.findRequiredView(source, R.id.settingAlarmRadioName, "field 'settingAlarmRadioName'");
    target.settingAlarmRadioName = finder.castView(view, R.id.settingAlarmRadioName, "field 'settingAlarmRadioName'");
    view = finder.findRequiredView(source, R.id.settingsLegend, "field 'settingsLegend'");
    target.settingsLegend = finder.castView(view, R.id.settingsLegend, "field 'settingsLegend'");
  }

  /**
   * Clears every field that inject set, dropping the fragment's references to these views.
   */
  @Override public void reset(T target) {
    target.settingsRepeatingButton = null;
    target.settingAlarmRepeatingLabel = null;
    target.settingsRadioButton = null;
    target.settingsAlarmRadioImageView = null;
    target.settingAlarmRadioName = null;
    target.settingsLegend = null;
  }
}
