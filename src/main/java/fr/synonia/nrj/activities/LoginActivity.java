/*
 * Hosts the account flow in one container. onCreate shows a permission fragment first, and
 * event-bus subscriber methods stack sign-in, sign-up or forgotten-password fragments on the back
 * stack above it. The success events finish the activity with RESULT_OK, and confirming the
 * no-thanks dialog finishes it with RESULT_CANCELED. The back stack depth is the shared state: the
 * sign-in, sign-up and no-thanks handlers act only when it is empty, and the back stack listener
 * hides or shows the up arrow as the depth changes.
 */
package fr.synonia.nrj.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.fragments.ForgottenPasswordFragment;
import fr.synonia.nrj.fragments.PermissionFragment;
import fr.synonia.nrj.fragments.SignInFragment;
import fr.synonia.nrj.fragments.SignUpFragment;
import fr.synonia.nrj.models.events.CreateAccountSuccessEvent;
import fr.synonia.nrj.models.events.ForgottenPasswordClickEvent;
import fr.synonia.nrj.models.events.ForgottenPasswordSuccess;
import fr.synonia.nrj.models.events.NoThanksButtonClickedEvent;
import fr.synonia.nrj.models.events.SignInButtonClickedEvent;
import fr.synonia.nrj.models.events.SignInSuccessEvent;
import fr.synonia.nrj.models.events.SignUpButtonClickedEvent;
import fr.synonia.nrj.tracking.AudienceTracker;
import fr.redshift.nrjmaurice.R;

public class LoginActivity extends AbstractActivity implements FragmentManager.OnBackStackChangedListener {

    @InjectView(R.id.toolbar)
    Toolbar        toolbar;

    @InjectView(R.id.container)
    FrameLayout    container;

    @Override
    public boolean shouldTrackLifecycle() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the slide-up pair for the transition into this screen; onPause sets the slide-down
        // pair for leaving it.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        // Sets the tracking category to "Compte" each time the screen comes back to the
        // foreground.
        AudienceTracker.getInstance().setMusicCategory("Compte");
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adjust device orientation.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_login);
        // Must run after setContentView, because the injector requires both the toolbar and
        // container views to exist in the inflated layout.
        ButterKnife.inject(this);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Runs only on a fresh start; after recreation the fragment manager restores the existing
        // fragments, and replacing here would throw the restored one away.
        if (savedInstanceState == null) {
            PermissionFragment mainFragment = PermissionFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mainFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // With fragments stacked, this clears the titles, tints the back arrow with the primary
        // colour and pops one entry. With an empty stack it acts like the back key and then falls
        // through to super.
        if (id == android.R.id.home) {
            // Manage this only if we have fragments in back stack.
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                if (null != getSupportActionBar()) {
                    getSupportActionBar().setTitle("");
                }

                toolbar.setTitle("");
                // Define up indicator.
                final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_back_arrow);
                if (null != upArrow) {
                    upArrow.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_ATOP);
                }
                if (null != getSupportActionBar()) {
                    getSupportActionBar().setHomeAsUpIndicator(upArrow);
                }

                getSupportFragmentManager().popBackStack();
                // Returning here skips the superclass handling, so the pop is the only reaction to
                // this press.
                return false;
            }

            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onSignInButtonClickedEvent(SignInButtonClickedEvent event) {
        // A tap while a form is already stacked (depth 1 or more) is ignored, so at most one
        // sign-in or sign-up form sits over the permission fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.slide_out_down)
                .add(R.id.container, SignInFragment.newInstance())
                .addToBackStack("SignIn")
                .commit();
        }
    }

    @Subscribe
    public void onSignUpButtonClickedEvent(SignUpButtonClickedEvent event) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.slide_out_down)
                .add(R.id.container, SignUpFragment.newInstance())
                .addToBackStack("SignUp")
                .commit();
        }
    }

    @Subscribe
    public void onNoThanksButtonClickedEvent(NoThanksButtonClickedEvent event) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.confirmation)
                   .content(R.string.not_logged_permission_content)
                   .positiveText(android.R.string.ok)
                   .negativeText(android.R.string.cancel)
                   .onPositive(this::onDialogCancelled);

            // Showing the dialog may fail; any error is ignored.
            try {
                builder.show();
            } catch (Exception ignored) { /* Fail silently */ }
        }
    }

    /**
     * Bound as the dialog's positive-button callback. It reports RESULT_CANCELED to the caller and
     * closes the login flow.
     */
    void onDialogCancelled(MaterialDialog dialog, DialogAction which) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Subscribe
    public void onCreateAccountSuccessEvent(CreateAccountSuccessEvent event) {
        // Hands back the intent that started this activity as the result data.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    @Subscribe
    public void onSignInSuccessEvent(SignInSuccessEvent event) {
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    @Subscribe
    public void onForgottenPasswordClickEvent(ForgottenPasswordClickEvent event) {
        // There is no depth check here, so this stacks on top of whatever is shown; from a sign-in
        // form the depth becomes 2.
        getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.slide_out_down)
            .add(R.id.container, ForgottenPasswordFragment.newInstance())
            .addToBackStack("ForgottenPassword")
            .commit();
    }

    @Subscribe
    public void onForgottenPasswordSuccess(ForgottenPasswordSuccess event) {
        // Pops only the forgotten-password entry, which brings back the fragment beneath it.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackStackChanged() {
        // When back stack is empty, we need to hide up indicator.
        if (0 == getSupportFragmentManager().getBackStackEntryCount()) {
            // Hide up indicator.
            if (null != getSupportActionBar()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        } else {
            // When back stack is not empty, display up indicator after 200ms.
            if (null != getSupportActionBar()) {
                // The post happens only when an action bar exists, because enableHomeAsUp uses it
                // without a null check.
                toolbar.postDelayed(this::enableHomeAsUp, 200);
            }
        }
    }

    /**
     * Runs from the toolbar's message queue once the delay has passed.
     */
    void enableHomeAsUp() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
