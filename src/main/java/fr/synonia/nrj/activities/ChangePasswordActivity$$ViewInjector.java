/*
 * Binds the views of ChangePasswordActivity's layout to its package-visible fields: inject looks
 * up each id in the source, casts it to the field's type and stores it, and wires the submit
 * button's click to onChangePasswordButtonClicked; reset nulls the same fields again. Every lookup
 * except the activity indicator is required, so a layout lacking one of those ids fails at
 * injection time, while a layout without the indicator leaves progressBar null.
 */
package fr.synonia.nrj.activities;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fr.redshift.nrjmaurice.R;

public class ChangePasswordActivity$$ViewInjector<T extends ChangePasswordActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is what ButterKnife puts in its error if the view is missing or has
    // the wrong type, so the message names the field that could not be bound.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.changePasswordCurrentEditText, "field 'changePasswordCurrentEditText'");
    target.changePasswordCurrentEditText = finder.castView(view, R.id.changePasswordCurrentEditText, "field 'changePasswordCurrentEditText'");
    view = finder.findRequiredView(source, R.id.changePasswordCurrentErrorTextView, "field 'changePasswordCurrentErrorTextView'");
    target.changePasswordCurrentErrorTextView = finder.castView(view, R.id.changePasswordCurrentErrorTextView, "field 'changePasswordCurrentErrorTextView'");
    view = finder.findRequiredView(source, R.id.changePasswordNewEditText, "field 'changePasswordNewEditText'");
    target.changePasswordNewEditText = finder.castView(view, R.id.changePasswordNewEditText, "field 'changePasswordNewEditText'");
    view = finder.findRequiredView(source, R.id.changePasswordNewErrorTextView, "field 'changePasswordNewErrorTextView'");
    target.changePasswordNewErrorTextView = finder.castView(view, R.id.changePasswordNewErrorTextView, "field 'changePasswordNewErrorTextView'");
    view = finder.findRequiredView(source, R.id.changePasswordNewConfirmEditText, "field 'changePasswordNewConfirmEditText'");
    target.changePasswordNewConfirmEditText = finder.castView(view, R.id.changePasswordNewConfirmEditText, "field 'changePasswordNewConfirmEditText'");
    view = finder.findRequiredView(source, R.id.changePasswordNewConfirmErrorTextView, "field 'changePasswordNewConfirmErrorTextView'");
    target.changePasswordNewConfirmErrorTextView = finder.castView(view, R.id.changePasswordNewConfirmErrorTextView, "field 'changePasswordNewConfirmErrorTextView'");
    // This view carries both a field binding and a click binding, so the description names both;
    // the listener is attached to the raw view found here.
    view = finder.findRequiredView(source, R.id.changePasswordButton, "field 'changePasswordButton' and method 'onChangePasswordButtonClicked'");
    target.changePasswordButton = finder.castView(view, R.id.changePasswordButton, "field 'changePasswordButton'");
    // The debouncing listener drops repeat clicks arriving before the next frame, so a quick
    // double tap does not submit the password change twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.onChangePasswordButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.scrollContainer, "field 'scrollContainer'");
    target.scrollContainer = view;
    // Optional lookup: when the layout has no activityIndicator, progressBar is set to null
    // instead of throwing.
    view = finder.findOptionalView(source, R.id.activityIndicator, null);
    target.progressBar = view;
  }

  /**
   * Clears every field that inject set, so the target stops holding the views once unbound.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
    target.changePasswordCurrentEditText = null;
    target.changePasswordCurrentErrorTextView = null;
    target.changePasswordNewEditText = null;
    target.changePasswordNewErrorTextView = null;
    target.changePasswordNewConfirmEditText = null;
    target.changePasswordNewConfirmErrorTextView = null;
    target.changePasswordButton = null;
    target.scrollContainer = null;
    target.progressBar = null;
  }
}
