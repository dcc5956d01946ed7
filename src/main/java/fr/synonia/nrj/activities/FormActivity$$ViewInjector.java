/*
 * Binds FormActivity's form container, validate and later buttons and close button from the given
 * source, using ButterKnife's Finder. Every lookup is required, so a missing id or wrong view type
 * fails with the field name in the message.
 */
package fr.synonia.nrj.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class FormActivity$$ViewInjector<T extends FormActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.formContainer, "field 'formContainer'");
    target.formContainer = finder.castView(view, R.id.formContainer, "field 'formContainer'");
    view = finder.findRequiredView(source, R.id.formValidateButton, "field 'formValidateButton'");
    target.formValidateButton = finder.castView(view, R.id.formValidateButton, "field 'formValidateButton'");
    view = finder.findRequiredView(source, R.id.formLaterButton, "field 'formLaterButton'");
    target.formLaterButton = finder.castView(view, R.id.formLaterButton, "field 'formLaterButton'");
    view = finder.findRequiredView(source, R.id.formCloseButton, "field 'formCloseButton'");
    target.formCloseButton = finder.castView(view, R.id.formCloseButton, "field 'formCloseButton'");
  }

  /**
   * Nulls all four fields so the activity no longer holds references to the views.
   */
  @Override public void reset(T target) {
    target.formContainer = null;
    target.formValidateButton = null;
    target.formLaterButton = null;
    target.formCloseButton = null;
  }
}
