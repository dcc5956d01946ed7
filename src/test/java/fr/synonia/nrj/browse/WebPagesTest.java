/*
 * Robolectric tests of the main activity's drawer entries that show web pages. They check the
 * action-bar title, the URL handed to the WebView and what the page's login link does. The login
 * link is tapped by passing a custom-scheme URL straight to the page's WebViewClient. For a player
 * with no stored token, the tap starts LoginActivity. For a signed-in player, whose token is
 * fetched over HTTP from the test server and stored in Settings2 before launch, the tap shows a
 * dialog instead.
 */
package fr.synonia.nrj.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.AppTestSupport;
import fr.synonia.nrj.activities.LoginActivity;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.util.Settings2;

/**
 * The marketing and editorial pages from the drawer, and the marketing page's login link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class WebPagesTest {

    /**
     * JUnit applies this rule around each test method of the class.
     */
    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void drawerOpensMarketingWhoseLoginLinkOpensLoginThenEditorial() {
        AppTestSupport.launch();
        // The cast assumes the activity started after launch is MainActivity; any other activity
        // fails the test with a ClassCastException.
        MainActivity main = (MainActivity) AppTestSupport.startNext();
        AppTestSupport.openDrawerEntry(main, "Jeux");
        assertEquals("Jeux", main.getSupportActionBar().getTitle().toString());
        WebView page = main.findViewById(R.id.marketingWebView);
        // Robolectric's shadow only records the URL given to the WebView and fetches nothing, so
        // this checks the address the app chose, not a loaded page.
        assertEquals(AppTestSupport.BASE_URL + "/files/page/marketing.html", shadowOf(page).getLastLoadedUrl());
        // No real load happens, so the client's page-load callbacks are fired by hand; the wait
        // below expects the page to become fully opaque only once they have run.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        AppTestSupport.waitFor("the page shown", () -> page.getAlpha() == 1f);

        // True means the app's client consumed the URL itself instead of letting the WebView
        // navigate to it.
        assertTrue(clickLoginLink(page));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        AppTestSupport.openDrawerEntry(main, "À la une");
        // The editorial page replaces the marketing WebView with a new instance under the same id,
        // so reading the id before this wait could still return the old page.
        AppTestSupport.waitFor("the editorial page", () -> main.findViewById(R.id.marketingWebView) != page);
        WebView editorial = main.findViewById(R.id.marketingWebView);
        assertEquals("À la une", main.getSupportActionBar().getTitle().toString());
        assertEquals(AppTestSupport.BASE_URL + "/files/page/editorial.html", shadowOf(editorial).getLastLoadedUrl());
        shadowOf(editorial).performSuccessfulPageLoadClientCallbacks();
        AppTestSupport.waitFor("the page shown", () -> editorial.getAlpha() == 1f);
    }

    @Test
    public void loginLinkTellsASignedInPlayerThatHeAlreadyPlays() throws Exception {
        // The token is stored before launch so the app starts signed in; it is fetched from the
        // server so that later requests made with it are recognised there.
        Settings2.getInstance(RuntimeEnvironment.getApplication()).setToken(signIn("camille@example.com", "motdepasse"));
        Settings2.getInstance(RuntimeEnvironment.getApplication()).setGame(true);
        AppTestSupport.launch();
        MainActivity main = (MainActivity) AppTestSupport.startNext();
        AppTestSupport.openDrawerEntry(main, "Jeux");

        assertTrue(clickLoginLink(main.findViewById(R.id.marketingWebView)));
        // Null means no activity was started, because the signed-in case shows a dialog instead of
        // opening the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.error_marketing_content_game), dialog.getContentView().getText().toString());
    }

    /** The account's token, as an earlier sign-in on this device stored it. */
    private static String signIn(String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppTestSupport.BASE_URL
                + "/live/fr?act=get_account_token&cp=utf8&fmt=json&id_sysos=2").openConnection();
        // Enabling output makes HttpURLConnection send the form as a POST body.
        connection.setDoOutput(true);
        // The account JSON is URL-encoded as the value of the form field jform.
        String form = "jform=" + URLEncoder.encode("{\"account\":{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}}", "UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // HttpURLConnection throws an IOException here on an error status, so a failed sign-in
            // fails the test before any token is read.
            return JsonParser.parseReader(in).getAsJsonObject().get("token").getAsString();
        }
    }

    /** A tap on the page's login link: the WebView asks its client before loading it. */
    private static boolean clickLoginLink(WebView page) {
        boolean handled = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "nrjmaurice://connexion");
        // Idling runs the work the click posted, so the started activity or the dialog is in place
        // before the caller asserts on it.
        AppTestSupport.idle();
        return handled;
    }
}
