/*
 * Binds every view field of a SignUpFragment to the views of its layout, wires two click handlers,
 * and can clear those fields again. inject walks a fixed list of view ids. For each id it finds
 * the view through the Finder, casts it to the field's declared type and stores it straight into
 * the fragment's package-visible field, so the fragment has to live in this same package. Two of
 * the views also get debounced click listeners that forward to the fragment's handler methods.
 * reset nulls each field that inject set.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

/**
 * Typed on SignUpFragment or any subclass of it, so the same lookups fill the fields such a type
 * inherits.
 */
public class SignUpFragment$$ViewInjector<T extends fr.synonia.nrj.fragments.SignUpFragment> implements ButterKnife.Injector<T> {
  /**
   * source is the object the Finder searches, such as a root view or an activity. The single local
   * view is reused for every lookup, and each setOnClickListener call below acts on the view found
   * just before it.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView raises an error quoting this description when the id is absent from source.
    // A layout missing any of these ids therefore fails at the first absent one rather than
    // leaving a null field.
    view = finder.findRequiredView(source, R.id.signupFacebookConnect, "field 'loginButton'");
    // castView checks the found view against the field's type and reports the same description on
    // a mismatch; the id is passed again only for that message.
    target.loginButton = finder.castView(view, R.id.signupFacebookConnect, "field 'loginButton'");
    view = finder.findRequiredView(source, R.id.signupFormLayout, "field 'signupFormLayout'");
    // The field is declared as a plain View, so the found view is stored without a cast.
    target.signupFormLayout = view;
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
    view = finder.findRequiredView(source, R.id.signupCGUCheckBox, "field 'signupCGUCheckBox'");
    target.signupCGUCheckBox = finder.castView(view, R.id.signupCGUCheckBox, "field 'signupCGUCheckBox'");
    view = finder.findRequiredView(source, R.id.join_game_switch, "field 'joinGameSwitch'");
    target.joinGameSwitch = finder.castView(view, R.id.join_game_switch, "field 'joinGameSwitch'");
    view = finder.findRequiredView(source, R.id.mail_nrj_check_box, "field 'mailNRJCheckBox'");
    target.mailNRJCheckBox = finder.castView(view, R.id.mail_nrj_check_box, "field 'mailNRJCheckBox'");
    view = finder.findRequiredView(source, R.id.mail_partner_check_box, "field 'mailPartnerCheckBox'");
    target.mailPartnerCheckBox = finder.castView(view, R.id.mail_partner_check_box, "field 'mailPartnerCheckBox'");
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
    // The description names both the field and the click method because this one view serves both,
    // and a missing id would break both.
    view = finder.findRequiredView(source, R.id.signupButton, "field 'signupButton' and method 'onSignupButtonClicked'");
    target.signupButton = finder.castView(view, R.id.signupButton, "field 'signupButton'");
    // DebouncingOnClickListener collapses rapid repeated taps before they reach doClick, so a
    // quick double tap does not run the sign-up handler once per tap.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // Forwards the clicked view to the fragment, which records a tracking gesture and runs
          // the form submission.
          target.onSignupButtonClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.cguTextView, "field 'cguTextView' and method 'onCGUClicked'");
    target.cguTextView = finder.castView(view, R.id.cguTextView, "field 'cguTextView'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // Forwards to the fragment's handler, which opens the terms screen from the activity.
          target.onCGUClicked(p0);
        }
      });
    // findOptionalView returns null when the id is missing, so progressBar can be null after
    // inject. Its null description is never shown.
    view = finder.findOptionalView(source, R.id.activityIndicator, null);
    target.progressBar = view;
  }

  /**
   * Clears the same fields inject filled, in the same order, so the fragment keeps no reference to
   * views of a discarded layout. Click listeners already set on those views are not removed here.
   */
  @Override public void reset(T target) {
    target.loginButton = null;
    target.signupFormLayout = null;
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
    target.signupCGUCheckBox = null;
    target.joinGameSwitch = null;
    target.mailNRJCheckBox = null;
    target.mailPartnerCheckBox = null;
    target.layoutAddress = null;
    target.phoneTextInputLayout = null;
    target.phoneEditText = null;
    target.streetTextInputLayout = null;
    target.streetEditText = null;
    target.cityTextInputLayout = null;
    target.cityEditText = null;
    target.signupButton = null;
    target.cguTextView = null;
    target.progressBar = null;
  }
}
