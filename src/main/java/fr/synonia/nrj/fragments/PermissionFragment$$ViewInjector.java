/*
 * Binds the account web view and three buttons of the permission layout onto a PermissionFragment,
 * and routes each button's clicks to the matching handler on the fragment. All four views are
 * looked up with findRequiredView, so a missing id makes inject fail. The click listeners are
 * DebouncingOnClickListener instances, which ignore repeated clicks posted within the same frame.
 * Each button is first stored in its field and then given a listener that calls a single fragment
 * method, so the button-to-handler mapping here must match the @OnClick annotations on the
 * fragment.
 */
package fr.synonia.nrj.fragments;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fr.redshift.nrjmaurice.R;

public class PermissionFragment$$ViewInjector<T extends PermissionFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.permissionWebView, "field 'permissionWebView'");
    target.permissionWebView = finder.castView(view, R.id.permissionWebView, "field 'permissionWebView'");
    view = finder.findRequiredView(source, R.id.permissionSignInButton, "field 'permissionSignInButton' and method 'onSignInButtonClicked'");
    target.permissionSignInButton = finder.castView(view, R.id.permissionSignInButton, "field 'permissionSignInButton'");
    // The listener is set on the view just found and calls the final target captured by inject.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSignInButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.permissionSignUpButton, "field 'permissionSignUpButton' and method 'onSignUpButtonClicked'");
    target.permissionSignUpButton = finder.castView(view, R.id.permissionSignUpButton, "field 'permissionSignUpButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSignUpButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.permissionNoThanksButton, "field 'permissionNoThanksButton' and method 'onNoThanksButtonClicked'");
    target.permissionNoThanksButton = finder.castView(view, R.id.permissionNoThanksButton, "field 'permissionNoThanksButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onNoThanksButtonClicked();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners set in inject stay on the views.
   */
  @Override public void reset(T target) {
    target.permissionWebView = null;
    target.permissionSignInButton = null;
    target.permissionSignUpButton = null;
    target.permissionNoThanksButton = null;
  }
}
