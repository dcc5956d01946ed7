/*
 * Binds every view field of ChangeInformationActivity to its layout view and clears them again.
 * inject looks up each view by resource id in the given source and casts it to the field's type.
 * It also attaches the save button's click handler. reset sets the same fields back to null, so
 * the activity no longer holds those views after it is called. inject must run after the
 * activity's layout is set, or the required lookups fail.
 */
package fr.synonia.nrj.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fr.redshift.nrjmaurice.R;

/**
 * Injector for ChangeInformationActivity; the type bound T lets it write the activity's
 * package-visible view fields directly.
 */
public class ChangeInformationActivity$$ViewInjector<T extends fr.synonia.nrj.activities.ChangeInformationActivity> implements ButterKnife.Injector<T> {
  /**
   * Fills every annotated field of target from source in one pass. The third argument of each
   * lookup is the text that names the field, and the method too for save, in the error raised when
   * the view is absent.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife's findRequiredView throws when the id is missing from source, so the activity's
    // layout must contain every one of these ids except activityIndicator.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // castView casts the found view to the declared field type; a view of the wrong class fails
    // here with the same descriptive text.
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.mail_text_input_layout, "field 'mailTextInputLayout'");
    target.mailTextInputLayout = finder.castView(view, R.id.mail_text_input_layout, "field 'mailTextInputLayout'");
    view = finder.findRequiredView(source, R.id.mail_edit_text, "field 'mailEditText'");
    target.mailEditText = finder.castView(view, R.id.mail_edit_text, "field 'mailEditText'");
    view = finder.findRequiredView(source, R.id.password_text_input_layout, "field 'passwordTextInputLayout'");
    target.passwordTextInputLayout = finder.castView(view, R.id.password_text_input_layout, "field 'passwordTextInputLayout'");
    view = finder.findRequiredView(source, R.id.password_edit_text, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, R.id.password_edit_text, "field 'passwordEditText'");
    view = finder.findRequiredView(source, R.id.last_name_text_input_layout, "field 'lastNameTextInputLayout'");
    target.lastNameTextInputLayout = finder.castView(view, R.id.last_name_text_input_layout, "field 'lastNameTextInputLayout'");
    view = finder.findRequiredView(source, R.id.last_name_edit_text, "field 'lastNameEditText'");
    target.lastNameEditText = finder.castView(view, R.id.last_name_edit_text, "field 'lastNameEditText'");
    view = finder.findRequiredView(source, R.id.first_name_text_input_layout, "field 'firstNameTextInputLayout'");
    target.firstNameTextInputLayout = finder.castView(view, R.id.first_name_text_input_layout, "field 'firstNameTextInputLayout'");
    view = finder.findRequiredView(source, R.id.first_name_edit_text, "field 'firstNameEditText'");
    target.firstNameEditText = finder.castView(view, R.id.first_name_edit_text, "field 'firstNameEditText'");
    view = finder.findRequiredView(source, R.id.gender_text_input_layout, "field 'genderTextInputLayout'");
    target.genderTextInputLayout = finder.castView(view, R.id.gender_text_input_layout, "field 'genderTextInputLayout'");
    view = finder.findRequiredView(source, R.id.gender_edit_text, "field 'genderEditText'");
    target.genderEditText = finder.castView(view, R.id.gender_edit_text, "field 'genderEditText'");
    view = finder.findRequiredView(source, R.id.birthdate_text_input_layout, "field 'birthdateTextInputLayout'");
    target.birthdateTextInputLayout = finder.castView(view, R.id.birthdate_text_input_layout, "field 'birthdateTextInputLayout'");
    view = finder.findRequiredView(source, R.id.birthdate_edit_text, "field 'birthdateEditText'");
    target.birthdateEditText = finder.castView(view, R.id.birthdate_edit_text, "field 'birthdateEditText'");
    view = finder.findRequiredView(source, R.id.postal_code_text_input_layout, "field 'zipCodeTextInputLayout'");
    target.zipCodeTextInputLayout = finder.castView(view, R.id.postal_code_text_input_layout, "field 'zipCodeTextInputLayout'");
    view = finder.findRequiredView(source, R.id.postal_code_edit_text, "field 'zipCodeEditText'");
    target.zipCodeEditText = finder.castView(view, R.id.postal_code_edit_text, "field 'zipCodeEditText'");
    view = finder.findRequiredView(source, R.id.country_text_input_layout, "field 'countryTextInputLayout'");
    target.countryTextInputLayout = finder.castView(view, R.id.country_text_input_layout, "field 'countryTextInputLayout'");
    view = finder.findRequiredView(source, R.id.country_edit_text, "field 'countryEditText'");
    target.countryEditText = finder.castView(view, R.id.country_edit_text, "field 'countryEditText'");
    view = finder.findRequiredView(source, R.id.join_game_switch, "field 'joinGameSwitch'");
    target.joinGameSwitch = finder.castView(view, R.id.join_game_switch, "field 'joinGameSwitch'");
    view = finder.findRequiredView(source, R.id.layout_address, "field 'layoutAddress'");
    target.layoutAddress = finder.castView(view, R.id.layout_address, "field 'layoutAddress'");
    view = finder.findRequiredView(source, R.id.phone_text_input_layout, "field 'phoneTextInputLayout'");
    target.phoneTextInputLayout = finder.castView(view, R.id.phone_text_input_layout, "field 'phoneTextInputLayout'");
    view = finder.findRequiredView(source, R.id.phone_edit_text, "field 'phoneEditText'");
    target.phoneEditText = finder.castView(view, R.id.phone_edit_text, "field 'phoneEditText'");
    view = finder.findRequiredView(source, R.id.street_text_input_layout, "field 'streetTextInputLayout'");
    target.streetTextInputLayout = finder.castView(view, R.id.street_text_input_layout, "field 'streetTextInputLayout'");
    view = finder.findRequiredView(source, R.id.street_edit_text, "field 'streetEditText'");
    target.streetEditText = finder.castView(view, R.id.street_edit_text, "field 'streetEditText'");
    view = finder.findRequiredView(source, R.id.city_text_input_layout, "field 'cityTextInputLayout'");
    target.cityTextInputLayout = finder.castView(view, R.id.city_text_input_layout, "field 'cityTextInputLayout'");
    view = finder.findRequiredView(source, R.id.city_edit_text, "field 'cityEditText'");
    target.cityEditText = finder.castView(view, R.id.city_edit_text, "field 'cityEditText'");
    // The description names both the field and the click method, because this one view serves as
    // the save field and as the source of onSaveClicked.
    view = finder.findRequiredView(source, R.id.save, "field 'save' and method 'onSaveClicked'");
    target.save = finder.castView(view, R.id.save, "field 'save'");
    // The listener is set on the local view, which is the same object just stored in target.save.
    // DebouncingOnClickListener suppresses rapid repeat clicks, so several taps in quick
    // succession run the save handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // The clicked view is passed through, matching the View parameter of onSaveClicked.
          target.onSaveClicked(p0);
        }
      });
    // This is the only optional lookup: findOptionalView returns null instead of throwing when
    // activityIndicator is absent from the layout.
    view = finder.findOptionalView(source, R.id.activityIndicator, null);
    // progressBar is left null when the layout has no activityIndicator view.
    target.progressBar = view;
  }

  /**
   * Sets every field that inject assigned back to null, 27 in all. The click listener stays
   * attached to the save view, but target no longer references it.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
    target.mailTextInputLayout = null;
    target.mailEditText = null;
    target.passwordTextInputLayout = null;
    target.passwordEditText = null;
    target.lastNameTextInputLayout = null;
    target.lastNameEditText = null;
    target.firstNameTextInputLayout = null;
    target.firstNameEditText = null;
    target.genderTextInputLayout = null;
    target.genderEditText = null;
    target.birthdateTextInputLayout = null;
    target.birthdateEditText = null;
    target.zipCodeTextInputLayout = null;
    target.zipCodeEditText = null;
    target.countryTextInputLayout = null;
    target.countryEditText = null;
    target.joinGameSwitch = null;
    target.layoutAddress = null;
    target.phoneTextInputLayout = null;
    target.phoneEditText = null;
    target.streetTextInputLayout = null;
    target.streetEditText = null;
    target.cityTextInputLayout = null;
    target.cityEditText = null;
    target.save = null;
    target.progressBar = null;
  }
}
