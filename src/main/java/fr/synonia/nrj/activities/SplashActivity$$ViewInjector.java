/*
 * Binds the splash layout's views into a SplashActivity's fields: the root layout and version
 * label are required and cast to their types, the activity indicator may be absent, and reset
 * clears all three fields.
 */
package fr.synonia.nrj.activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class SplashActivity$$ViewInjector<T extends SplashActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.rootview = (RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.splashscreen, "field 'rootview'"), R.id.splashscreen, "field 'rootview'");
        target.versionNameTextView = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.versionName, "field 'versionNameTextView'"), R.id.versionName, "field 'versionNameTextView'");
        // findOptionalView gives null instead of failing when the layout has no activityIndicator,
        // so progressBar can be null.
        target.progressBar = (View)finder.findOptionalView(source, R.id.activityIndicator, null);
    }

    @Override
    public void reset(T target) {
        target.rootview = null;
        target.versionNameTextView = null;
        target.progressBar = null;
    }
}
