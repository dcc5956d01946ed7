/*
 * Binds the sign-in screen's views from an inflated layout to the fragment's package-visible
 * fields and wires its two buttons to the fragment's click methods, while reset clears the same
 * fields again. inject must run once the layout exists: every view except the activity indicator
 * is looked up as required, so a view missing from the layout stops binding with an error naming
 * the field.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fr.redshift.nrjmaurice.R;

public class SignInFragment$$ViewInjector<T extends SignInFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the field and its click handler, which is why the message names both.
    view = finder.findRequiredView(source, R.id.signinButton, "field 'signinButton' and method 'onSigninButtonClicked'");
    target.signinButton = finder.castView(view, R.id.signinButton, "field 'signinButton'");
    // The debouncing listener ignores further clicks until the reset it posts to the main thread
    // has run, so a quick double tap calls onSigninButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSigninButtonClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.mail_text_input_layout, "field 'mailTextInputLayout'");
    target.mailTextInputLayout = finder.castView(view, R.id.mail_text_input_layout, "field 'mailTextInputLayout'");
    view = finder.findRequiredView(source, R.id.mail_edit_text, "field 'mailEditText'");
    target.mailEditText = finder.castView(view, R.id.mail_edit_text, "field 'mailEditText'");
    view = finder.findRequiredView(source, R.id.password_text_input_layout, "field 'passwordTextInputLayout'");
    target.passwordTextInputLayout = finder.castView(view, R.id.password_text_input_layout, "field 'passwordTextInputLayout'");
    view = finder.findRequiredView(source, R.id.password_edit_text, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, R.id.password_edit_text, "field 'passwordEditText'");
    view = finder.findRequiredView(source, R.id.signinForgottenPasswordButton, "field 'signinForgottenPasswordButton' and method 'onSigninForgottenPasswordButtonClicked'");
    target.signinForgottenPasswordButton = finder.castView(view, R.id.signinForgottenPasswordButton, "field 'signinForgottenPasswordButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSigninForgottenPasswordButtonClicked(v);
      }
    });
    // Optional lookup: if the layout has no activity indicator, progressBar is set to null instead
    // of failing, and no cast is needed because the field is a plain View.
    view = finder.findOptionalView(source, R.id.activityIndicator, null);
    target.progressBar = view;
  }

  /**
   * Nulls every field that inject set, so the fragment holds no view references once its views are
   * gone.
   */
  @Override public void reset(T target) {
    target.signinButton = null;
    target.mailTextInputLayout = null;
    target.mailEditText = null;
    target.passwordTextInputLayout = null;
    target.passwordEditText = null;
    target.signinForgottenPasswordButton = null;
    target.progressBar = null;
  }
}
