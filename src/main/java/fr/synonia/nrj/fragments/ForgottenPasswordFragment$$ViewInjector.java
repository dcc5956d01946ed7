/*
 * Binds the forgotten-password fragment's views and its button click. The email field, the error
 * text and the button are required, so a layout missing any of them fails during inject. The
 * progress bar, id activityIndicator, is optional. reset nulls the same four fields but leaves the
 * click listener on the button view.
 */
package fr.synonia.nrj.fragments;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fr.redshift.nrjmaurice.R;

public class ForgottenPasswordFragment$$ViewInjector<T extends ForgottenPasswordFragment> implements ButterKnife.Injector<T> {
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        target.forgottenEmailEditText = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.forgottenEmailEditText, "field 'forgottenEmailEditText'"), R.id.forgottenEmailEditText, "field 'forgottenEmailEditText'");
        target.forgottenEmailErrorTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.forgottenEmailErrorTextView, "field 'forgottenEmailErrorTextView'"), R.id.forgottenEmailErrorTextView, "field 'forgottenEmailErrorTextView'");
        View view = (View) finder.findRequiredView(source, R.id.forgottenButton, "field 'forgottenButton' and method 'onForgottenButtonClicked'");
        target.forgottenButton = (AppCompatButton) finder.castView(view, R.id.forgottenButton, "field 'forgottenButton'");
        // DebouncingOnClickListener drops a click that follows another too quickly, then forwards
        // the clicked view to onForgottenButtonClicked. The anonymous listener keeps a reference
        // to target, which is why target is final.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onForgottenButtonClicked(clickedView);
            }
        });
        // A missing activityIndicator leaves progressBar null instead of failing.
        target.progressBar = (View) finder.findOptionalView(source, R.id.activityIndicator, null);
    }

    public void reset(T target) {
        target.forgottenEmailEditText = null;
        target.forgottenEmailErrorTextView = null;
        target.forgottenButton = null;
        target.progressBar = null;
    }
}
