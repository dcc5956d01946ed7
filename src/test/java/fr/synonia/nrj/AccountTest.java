/*
 * Robolectric tests drive the account screens against the test server of AppTestSupport, as a
 * signed-in user would. openSettingsSignedIn first gets a real token by posting to the server,
 * stores it in Settings2 and only then launches the app. Each test checks the screens and also
 * queries the server directly through post, so that what was saved remotely is verified too. The
 * static helpers (pickCountry, fillPasswords, dialog, account, post) are package-visible so that
 * other tests can reuse them.
 */
package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.activities.ChangeInformationActivity;
import fr.synonia.nrj.activities.ChangePasswordActivity;
import fr.synonia.nrj.activities.CountrySelectorActivity;
import fr.synonia.nrj.util.Settings2;

/**
 * A signed-in user keeps the account up from the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class AccountTest {

    /**
     * The account opened at the server in openSettingsSignedIn; later checks sign in with this
     * address again.
     */
    private static final String EMAIL = "camille@example.com";

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Before
    public void freshSettings() {
        // Clears Settings2's static instance field before each test, so a test does not start with
        // the token or email that an earlier test stored.
        ReflectionHelpers.setStaticField(Settings2.class, "instance", null);
    }

    @Test
    public void settingsChangeInformationPasswordNewslettersThenLogOut() {
        Activity main = openSettingsSignedIn();

        main.findViewById(R.id.setting_change_information).performClick();
        Activity information = AppTestSupport.startNext();
        assertTrue(information instanceof ChangeInformationActivity);
        EditText zip = (EditText) information.findViewById(R.id.postal_code_edit_text);
        // The form fills itself from the server, and the account there holds 75011, so the test
        // waits for that value before editing.
        AppTestSupport.waitFor("the server's profile", () -> "75011".equals(zip.getText().toString()));
        assertEquals("France", ((EditText) information.findViewById(R.id.country_edit_text)).getText().toString());
        information.findViewById(R.id.country_edit_text).performClick();
        Activity countries = AppTestSupport.startNext();
        assertTrue(countries instanceof CountrySelectorActivity);
        pickCountry(countries, "belg", "Belgium");
        // Robolectric does not pass a finished activity's result back on its own, so the country
        // screen's result is handed to the information screen here.
        shadowOf(information).receiveResult(countries.getIntent(), shadowOf(countries).getResultCode(),
                shadowOf(countries).getResultIntent());
        assertEquals("Belgium", ((EditText) information.findViewById(R.id.country_edit_text)).getText().toString());
        zip.setText("1000");
        information.findViewById(R.id.save).performClick();
        AppTestSupport.waitFor("the profile to be saved", information::isFinishing);
        assertEquals("1000", Settings2.getInstance(main).getZipCode());
        // Reads the marketing profile from the server to confirm that the country was stored as
        // the code BEL, not only shown on screen.
        assertEquals("BEL", post("get_account_marketing", "jmarketing", marketingFields()).get("country").getAsString());

        main.findViewById(R.id.settingAccountChangePassword).performClick();
        Activity password = AppTestSupport.startNext();
        assertTrue(password instanceof ChangePasswordActivity);
        fillPasswords(password, "motdepasse", "nouveau-mdp", "nouveau-mdp");
        password.findViewById(R.id.changePasswordButton).performClick();
        // The success dialog has to be confirmed before the password screen finishes with
        // RESULT_OK.
        dialog(main.getString(R.string.change_password_success)).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(password.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        // The server now accepts the new password, which proves the change reached it.
        assertTrue(post("get_account_token", "jform", account(EMAIL, "nouveau-mdp")).has("token"));

        assertFalse(Settings2.getInstance(main).isMailPartners());
        main.findViewById(R.id.mail_partner_check_box).performClick();
        AppTestSupport.waitFor("the newsletter choice to be kept", () -> Settings2.getInstance(main).isMailPartners());
        // After the newsletter choice is sent, the server's account still has its last name.
        assertEquals("Durand", post("get_account_token", "jform", account(EMAIL, "nouveau-mdp"))
                .getAsJsonObject("account").get("last_name").getAsString());

        main.findViewById(R.id.settingsLogOutButton).performClick();
        dialog(main.getString(R.string.account_logout_confirm_title)).getActionButton(DialogAction.POSITIVE).performClick();
        AppTestSupport.idle();
        assertNull(Settings2.getInstance(main).getToken());
        assertNull(Settings2.getInstance(main).getEmail());
        assertFalse(Settings2.getInstance(main).isLoggedIn());
    }

    @Test
    public void requiredFieldsPasswordRulesWrongCurrentPasswordThenDeleteAccount() {
        Activity main = openSettingsSignedIn();
        main.findViewById(R.id.setting_change_information).performClick();
        Activity information = AppTestSupport.startNext();
        EditText zip = (EditText) information.findViewById(R.id.postal_code_edit_text);
        AppTestSupport.waitFor("the server's profile", () -> "75011".equals(zip.getText().toString()));
        // An empty postal code must block the save: the generic error shows and the activity stays
        // open.
        zip.setText("");
        information.findViewById(R.id.save).performClick();
        AppTestSupport.idle();
        assertEquals(main.getString(R.string.error_generic_form),
                String.valueOf(((TextInputLayout) information.findViewById(R.id.postal_code_text_input_layout)).getError()));
        assertFalse(information.isFinishing());
        information.finish();

        main.findViewById(R.id.settingAccountChangePassword).performClick();
        Activity password = AppTestSupport.startNext();
        View button = password.findViewById(R.id.changePasswordButton);
        // A new password of this length leaves the button disabled.
        fillPasswords(password, "motdepasse", "court", "court");
        assertFalse(button.isEnabled());
        // The confirmation field gets focus before the mismatching pair is typed. The mismatch
        // message is then read from its error text view.
        password.findViewById(R.id.changePasswordNewConfirmEditText).requestFocus();
        fillPasswords(password, "motdepasse", "nouveau-mdp", "autre-mdp");
        assertFalse(button.isEnabled());
        assertEquals(main.getString(R.string.change_password_error_not_equals),
                ((TextView) password.findViewById(R.id.changePasswordNewConfirmErrorTextView)).getText().toString());
        fillPasswords(password, "mauvais-mdp", "nouveau-mdp", "nouveau-mdp");
        assertTrue(button.isEnabled());
        // The server fails the next call to this act once. The first dialog offers a retry, and
        // the retry then reaches the server with the wrong current password.
        support.server.failNext("change_account_password", 1);
        button.performClick();
        MaterialDialog retry = dialog(main.getString(R.string.error_title));
        assertEquals(main.getString(R.string.change_password_error), retry.getContentView().getText().toString());
        retry.getActionButton(DialogAction.POSITIVE).performClick();
        // The retry's answer shows a new dialog, so the wait lasts until the latest dialog is no
        // longer the retry one.
        AppTestSupport.waitFor("the retry's answer", () -> ShadowDialog.getLatestDialog() != retry);
        MaterialDialog refused = dialog(main.getString(R.string.error_title));
        assertEquals(main.getString(R.string.change_password_unknown_error), refused.getContentView().getText().toString());
        assertFalse(password.isFinishing());
        // Neither attempt changed the password at the server.
        assertTrue(post("get_account_token", "jform", account(EMAIL, "motdepasse")).has("token"));
        refused.dismiss();
        password.finish();

        main.findViewById(R.id.settingsDeleteAccountButton).performClick();
        dialog(main.getString(R.string.account_delete_confirm_title)).getActionButton(DialogAction.POSITIVE).performClick();
        // A successful deletion shows this snack bar. The old credentials then return no token,
        // because post returns an empty object on an error status.
        AppTestSupport.waitFor("the deletion's snack bar",
                () -> AppTestSupport.visibleTexts(main).contains(main.getString(R.string.snack_delete_account_success)));
        assertFalse(Settings2.getInstance(main).isLoggedIn());
        assertFalse(post("get_account_token", "jform", account(EMAIL, "motdepasse")).has("token"));
    }

    /** Signs in at the server as an earlier run of the app did, then opens settings from the drawer. */
    private Activity openSettingsSignedIn() {
        // The token comes from the server itself, so every later server call in the test is made
        // with a valid session.
        JsonObject answer = post("get_account_token", "jform", account(EMAIL, "motdepasse"));
        Settings2 settings = Settings2.getInstance(RuntimeEnvironment.getApplication());
        settings.setToken(answer.get("token").getAsString());
        settings.setEmail(EMAIL);
        settings.setMailNrj(true);
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        AppTestSupport.openDrawerEntry(main, main.getString(R.string.drawer_item_settings));
        TextView email = (TextView) LoginTest.waitForView(main, R.id.settingAccountSubTitle);
        assertTrue(email.getText().toString().contains(EMAIL));
        return main;
    }

    /**
     * The SearchView is found by walking the window's view tree. The first wait is for the adapter
     * to hold exactly one filtered country, the second for the list to lay out that one row before
     * it is read and tapped.
     */
    static void pickCountry(Activity countries, String query, String country) {
        SearchView search = (SearchView) find(countries.getWindow().getDecorView(), SearchView.class);
        search.setIconified(false);
        search.setQuery(query, false);
        RecyclerView list = (RecyclerView) countries.findViewById(R.id.recyclerView);
        AppTestSupport.waitFor("the filtered countries", () -> list.getAdapter().getItemCount() == 1);
        AppTestSupport.waitFor("the row of " + country, () -> list.getChildCount() == 1);
        assertEquals(country, ((TextView) list.getChildAt(0).findViewById(R.id.countryNameTextView)).getText().toString());
        list.getChildAt(0).findViewById(R.id.item_view_root).performClick();
        assertTrue(countries.isFinishing());
    }

    static void fillPasswords(Activity password, String current, String next, String confirm) {
        ((EditText) password.findViewById(R.id.changePasswordCurrentEditText)).setText(current);
        ((EditText) password.findViewById(R.id.changePasswordNewEditText)).setText(next);
        ((EditText) password.findViewById(R.id.changePasswordNewConfirmEditText)).setText(confirm);
    }

    /**
     * Polls until the latest dialog is a showing MaterialDialog whose title text equals the given
     * title, then returns it so that its buttons or content can be used.
     */
    static MaterialDialog dialog(String title) {
        AppTestSupport.waitFor("the dialog " + title, () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest instanceof MaterialDialog && latest.isShowing()
                    && title.equals(((MaterialDialog) latest).getTitleView().getText().toString());
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search in pre-order: the view itself first, then each child in turn. Returns the
     * first view of that type, or null when there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds the JSON text {"account":{"email":...,"password":...}} that goes in the jform field.
     */
    static String account(String email, String password) {
        JsonObject account = new JsonObject();
        account.addProperty("email", email);
        account.addProperty("password", password);
        JsonObject form = new JsonObject();
        form.add("account", account);
        return form.toString();
    }

    private static String marketingFields() {
        Settings2 settings = Settings2.getInstance(RuntimeEnvironment.getApplication());
        JsonObject fields = new JsonObject();
        fields.addProperty("token", settings.getToken());
        fields.addProperty("device_id", "test");
        // The digest is built from the key literal followed by the device id, the same order
        // DigestUtils describes.
        fields.addProperty("digest", fr.synonia.nrj.util.DigestUtils.hash("cle-api-locale" + "test"));
        return fields.toString();
    }

    /** Posts a form field to an act of the server, as the backend's clients do; the JSON answer, or {} on an error status. */
    static JsonObject post(String act, String field, String value) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppTestSupport.BASE_URL
                    + "/live/fr?act=" + act + "&cp=utf8&fmt=json&id_sysos=2").openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                // The body is a single form field whose value is URL-encoded, such as
                // jform=%7B%22account%22...
                out.write((field + "=" + URLEncoder.encode(value, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            // On an error status, callers get an empty object, so has("token") reads false instead
            // of throwing.
            if (connection.getResponseCode() != 200) {
                return new JsonObject();
            }
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // With the delimiter \A, the scanner's one token is the whole response body.
                return JsonParser.parseString(scanner.useDelimiter("\\A").next()).getAsJsonObject();
            }
        } catch (IOException e) {
            // Any I/O failure fails the test at once, and the callers need no checked exceptions.
            throw new AssertionError(e);
        }
    }
}
