/*
 * Exercises the login screen that a signed-out mixtape download opens. Each test starts from a
 * reset settings singleton and an empty async-task list, then opens the gate through
 * openLoginGate. It fills the sign-up, sign-in and forgotten-password forms by setting text and
 * clicking views, and reads dialogs through AccountTest. Outcomes are checked in the stored
 * settings and by querying the test server's accounts. Two tests hold the monitor of the server's
 * accounts object so that an answer is held back while the user leaves a form, showing that the
 * late answer is still handled.
 */
package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.Map;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.activities.CountrySelectorActivity;
import fr.synonia.nrj.activities.LoginActivity;
import fr.synonia.nrj.util.DigestUtils;
import fr.synonia.nrj.util.Settings2;

/**
 * The login gate that a blocked action opens: sign up, its field checks and refusals, the
 * forgotten password, signing in and declining (MixtapesTest signs in through it too).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class LoginTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Before
    public void freshSettings() {
        // Clearing the static instance keeps getInstance from handing back the previous test's
        // object.
        ReflectionHelpers.setStaticField(Settings2.class, "instance", null);
        BaseApplication.getAsyncTasks().clear(); // an earlier test's download
    }

    @Test
    public void signUpWithPickersAndGameAddressCreatesTheAccount() {
        LoginActivity login = openLoginGate();
        login.findViewById(R.id.permissionSignUpButton).performClick();
        fillSignUp(login, "nouveau@example.com");
        EditText country = (EditText) login.findViewById(R.id.country_edit_text);
        country.performClick();
        Activity countries = AppTestSupport.startNext();
        assertTrue(countries instanceof CountrySelectorActivity);
        // Filters the country list with "belg" and picks Belgium.
        AccountTest.pickCountry(countries, "belg", "Belgium");
        // Robolectric does not return results on its own, so the country screen's result is handed
        // back to the login screen here.
        shadowOf(login).receiveResult(countries.getIntent(), shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("Belgium", country.getText().toString());

        // The game switch shows the address fields, which then become required.
        login.findViewById(R.id.join_game_switch).performClick();
        AppTestSupport.idle();
        assertTrue(login.findViewById(R.id.layout_address).isShown());
        // The first attempt leaves the street empty, so the street layout shows the generic form
        // error.
        login.findViewById(R.id.signupButton).performClick();
        assertEquals(login.getString(R.string.error_generic_form),
                ((TextInputLayout) login.findViewById(R.id.street_text_input_layout)).getError().toString());
        ((EditText) login.findViewById(R.id.street_edit_text)).setText("1 rue de la Loi");
        ((EditText) login.findViewById(R.id.city_edit_text)).setText("Bruxelles");
        AppTestSupport.idle(); // ButterKnife's click debounce lets the next click through
        login.findViewById(R.id.signupButton).performClick();
        // Confirming the sign-up dialog finishes the login screen with OK.
        AccountTest.dialog(login.getString(R.string.signup_sent)).getActionButton(DialogAction.POSITIVE).performClick();
        AppTestSupport.idle();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(Settings2.getInstance(login).isLoggedIn());
        // Builds the same request fields the app sends: the token, a device id, and a digest of
        // the key joined with that id. The server uses them to return the stored marketing
        // profile.
        JsonObject fields = new JsonObject();
        fields.addProperty("token", Settings2.getInstance(login).getToken());
        fields.addProperty("device_id", "x");
        fields.addProperty("digest", DigestUtils.hash("cle-api-locale" + "x"));
        JsonObject marketing = AccountTest.post("get_account_marketing", "jmarketing", fields.toString());
        // The picked country is stored as its three-letter code.
        assertEquals("BEL", marketing.get("country").getAsString());
        assertEquals("Bruxelles", marketing.get("city").getAsString());
        assertTrue(marketing.get("game").getAsBoolean());
        // The date picker is confirmed at its preset date, so only the day and month are fixed and
        // the year is left open.
        assertTrue(marketing.get("birthdate").getAsString().matches("\\d{4}-12-31"));
    }

    @Test
    public void facebookFillsTheSignUpFormThenSigningUpCreatesTheAccount() {
        LoginActivity login = openLoginGate();
        login.findViewById(R.id.permissionSignUpButton).performClick();
        // Opens the social connect button on the sign-up form.
        waitForView(login, R.id.signupFacebookConnect).performClick();
        // The test host answers the login request with a prepared profile.
        FacebookHost.answerLogin(login);
        EditText mail = (EditText) login.findViewById(R.id.mail_edit_text);
        // The profile fills the form asynchronously, so the test waits for the mail field to be
        // non-empty.
        AppTestSupport.waitFor("the Facebook profile in the form", () -> mail.length() > 0);
        assertEquals("jeanne.dupont@example.com", mail.getText().toString());
        assertEquals("Dupont", ((EditText) login.findViewById(R.id.last_name_edit_text)).getText().toString());
        assertEquals("Jeanne", ((EditText) login.findViewById(R.id.first_name_edit_text)).getText().toString());
        assertEquals(login.getString(R.string.gender_female), ((EditText) login.findViewById(R.id.gender_edit_text)).getText().toString());
        assertEquals("1992-05-14", ((EditText) login.findViewById(R.id.birthdate_edit_text)).getText().toString());

        ((EditText) login.findViewById(R.id.password_edit_text)).setText("secret-1");
        ((EditText) login.findViewById(R.id.postal_code_edit_text)).setText("69003");
        // The password and postal code are not in the profile, so they are typed before the terms
        // box is ticked.
        login.findViewById(R.id.signupCGUCheckBox).performClick();
        AppTestSupport.idle();
        login.findViewById(R.id.signupButton).performClick();
        AccountTest.dialog(login.getString(R.string.signup_sent)).getActionButton(DialogAction.POSITIVE).performClick();
        AppTestSupport.idle();
        assertTrue(login.isFinishing());
        assertTrue(Settings2.getInstance(login).isLoggedIn());
        // Signing in through the server with the typed password proves that the account was
        // created with it.
        assertTrue(AccountTest.post("get_account_token", "jform", AccountTest.account("jeanne.dupont@example.com", "secret-1")).has("token"));
    }

    @Test
    public void fieldChecksRefusalsForgottenPasswordAndDecline() {
        LoginActivity login = openLoginGate();
        login.findViewById(R.id.permissionSignInButton).performClick();
        EditText mail = (EditText) waitForView(login, R.id.mail_edit_text);
        EditText password = (EditText) login.findViewById(R.id.password_edit_text);
        // The address and the password are both refused by the field checks, and each layout shows
        // its own error.
        mail.setText("camille@");
        password.setText("12345");
        login.findViewById(R.id.signinButton).performClick();
        assertEquals(login.getString(R.string.error_email), error(login, R.id.mail_text_input_layout));
        assertEquals(login.getString(R.string.error_password), error(login, R.id.password_text_input_layout));

        mail.setText("camille@example.com");
        password.setText("mauvais-mdp");
        AppTestSupport.idle();
        // Only the first token request fails, so the retry reaches the server, which then reports
        // that the credentials do not match.
        support.server.failNext("get_account_token", 1);
        login.findViewById(R.id.signinButton).performClick();
        MaterialDialog retry = AccountTest.dialog(login.getString(R.string.account_connect_error));
        assertEquals(login.getString(R.string.account_connect_content), retry.getContentView().getText().toString());
        retry.getActionButton(DialogAction.POSITIVE).performClick();
        // Waits for the dialog that answers the retry to replace the retry dialog.
        AppTestSupport.waitFor("the retry's answer", () -> ShadowDialog.getLatestDialog() != retry);
        dismiss(login.getString(R.string.account_connect_error), login.getString(R.string.account_connect_notmatch_content));
        assertFalse(login.isFinishing());
        assertFalse(Settings2.getInstance(login).isLoggedIn());

        login.findViewById(R.id.signinForgottenPasswordButton).performClick();
        EditText forgotten = (EditText) waitForView(login, R.id.forgottenEmailEditText);
        forgotten.setText("inconnu@example.com");
        // An address the server does not know gets the "unknown" message.
        login.findViewById(R.id.forgottenButton).performClick();
        dismiss(login.getString(R.string.account_connect_error), login.getString(R.string.account_connect_content_unknown));
        forgotten.setText("camille@example.com");
        AppTestSupport.idle();
        // Holding this monitor delays the server's reply. The form is closed by back while the
        // reply is pending, and once the lock is released the reply arrives with no form left.
        synchronized (ReflectionHelpers.getField(support.server, "accounts")) { // the answer waits: the form is left first
            login.findViewById(R.id.forgottenButton).performClick();
            login.onBackPressed();
            AppTestSupport.waitFor("the form to close", () -> login.findViewById(R.id.forgottenEmailEditText) == null);
        }
        login.findViewById(R.id.signinForgottenPasswordButton).performClick();
        forgotten = (EditText) waitForView(login, R.id.forgottenEmailEditText);
        forgotten.setText("camille@example.com");
        AppTestSupport.idle();
        login.findViewById(R.id.forgottenButton).performClick();
        // A successful reset closes the forgotten-password form, so one back-stack entry remains.
        AccountTest.dialog(login.getString(R.string.reset_password_success)).getActionButton(DialogAction.POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals(1, login.getSupportFragmentManager().getBackStackEntryCount());

        login.onBackPressed();
        AppTestSupport.idle();
        login.findViewById(R.id.permissionSignUpButton).performClick();
        fillSignUp(login, "camille@example.com");
        AppTestSupport.idle();
        login.findViewById(R.id.signupButton).performClick();
        // Signing up with an address that already has an account is refused with the "exists"
        // message.
        dismiss(login.getString(R.string.account_create_error), login.getString(R.string.account_create_error_exists));

        login.onBackPressed();
        AppTestSupport.idle();
        // Declining asks for confirmation, and confirming ends the gate with RESULT_CANCELED.
        login.findViewById(R.id.permissionNoThanksButton).performClick();
        AccountTest.dialog(login.getString(R.string.confirmation)).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }

    @Test
    public void signInLeftBeforeItsProfileArrivesStillSignsIn() throws InterruptedException {
        LoginActivity login = openLoginGate();
        login.findViewById(R.id.permissionSignInButton).performClick();
        ((EditText) waitForView(login, R.id.mail_edit_text)).setText("camille@example.com");
        ((EditText) login.findViewById(R.id.password_edit_text)).setText("motdepasse");
        // The server's account store and its token map are reached by reflection to watch the
        // sign-in from outside.
        Object accounts = ReflectionHelpers.getField(support.server, "accounts");
        Map<?, ?> tokens = ReflectionHelpers.getField(accounts, "tokens");
        login.findViewById(R.id.signinButton).performClick();
        // Sleeps instead of idling: the server's reply waits on the main looper, so the test only
        // polls the token map under the store's monitor until a token has been issued.
        for (boolean given = false; !given; Thread.sleep(10)) { // its answer waits on the main looper
            synchronized (accounts) {
                given = !tokens.isEmpty();
            }
        }
        synchronized (accounts) { // the profile's answer waits: the form is left first
            AppTestSupport.waitFor("the token to be kept", () -> Settings2.getInstance(login).getToken() != null);
            login.onBackPressed();
            AppTestSupport.waitFor("the form to close", () -> login.findViewById(R.id.mail_edit_text) == null);
        }
        // The profile arrives after the form has closed, yet the gate still finishes and keeps the
        // gender from that profile.
        AppTestSupport.waitFor("the login screen to close", login::isFinishing);
        assertEquals(login.getString(R.string.gender_female), Settings2.getInstance(login).getGender());
    }

    /**
     * Returns null when the layout shows no error, so assertions can compare against null.
     */
    private static String error(Activity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    private static void dismiss(String title, String content) {
        MaterialDialog dialog = AccountTest.dialog(title);
        assertEquals(content, dialog.getContentView().getText().toString());
        dialog.dismiss();
        AppTestSupport.idle();
    }

    /** Fills the sign-up form as a user does, the gender and birth date through their pickers. */
    private static void fillSignUp(LoginActivity login, String email) {
        ((EditText) waitForView(login, R.id.mail_edit_text)).setText(email);
        ((EditText) login.findViewById(R.id.password_edit_text)).setText("secret-1");
        ((EditText) login.findViewById(R.id.last_name_edit_text)).setText("Martin");
        ((EditText) login.findViewById(R.id.first_name_edit_text)).setText("Lou");
        login.findViewById(R.id.gender_edit_text).performClick();
        PopupWindow genders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = find(genders.getContentView());
        // The item at position 1 is the female gender, as the next assertion confirms.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        assertEquals(login.getString(R.string.gender_female), ((EditText) login.findViewById(R.id.gender_edit_text)).getText().toString());
        login.findViewById(R.id.birthdate_edit_text).performClick();
        AppTestSupport.idle();
        // The date picker is a framework DialogFragment, so it is found by its tag in the
        // framework FragmentManager rather than the support one.
        android.app.DialogFragment picker = (android.app.DialogFragment) login.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // Confirms the picker at its preset date.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        AppTestSupport.idle();
        ((EditText) login.findViewById(R.id.postal_code_edit_text)).setText("1000");
        login.findViewById(R.id.signupCGUCheckBox).performClick();
    }

    /**
     * A depth-first search in child order that returns the first ListView found, or null when the
     * tree has none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the login gate the way a signed-out user meets it: downloading a mixtape. */
    private static LoginActivity openLoginGate() {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        AppTestSupport.openDrawerEntry(main, main.getString(R.string.drawer_item_mixtapes));
        // The download button is the action that sends a signed-out user to the login screen. The
        // cast fails if some other screen is started.
        waitForView(main, R.id.mixtapeAvailableDownloadButton).performClick();
        return (LoginActivity) AppTestSupport.startNext();
    }

    static View waitForView(Activity activity, int id) {
        // A one-slot array carries the view out of the lambda, since a captured local must be
        // effectively final.
        View[] found = new View[1];
        AppTestSupport.waitFor("view " + activity.getResources().getResourceEntryName(id), () -> {
            found[0] = activity.findViewById(id);
            // The view must be shown, not just attached, so that it is ready for a click.
            return found[0] != null && found[0].isShown();
        });
        return found[0];
    }
}
