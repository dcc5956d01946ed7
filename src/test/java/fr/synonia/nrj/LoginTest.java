package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.activities.LoginActivity;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.util.Settings2;

/**
 * J16: the login gate that a blocked action opens, sign in, and the action going on after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class LoginTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Before
    public void freshSettings() {
        ReflectionHelpers.setStaticField(Settings2.class, "instance", null);
    }

    @Test
    public void gateSignsInAndResumesTheBlockedDownload() {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        openDrawerItem(main, main.getString(R.string.drawer_item_mixtapes));
        View download = waitForView(main, R.id.mixtapeAvailableDownloadButton);
        download.performClick();

        LoginActivity login = (LoginActivity) AppTestSupport.startNext();
        waitForView(login, R.id.permissionSignInButton).performClick();
        ((EditText) waitForView(login, R.id.mail_edit_text)).setText("camille@example.com");
        ((EditText) login.findViewById(R.id.password_edit_text)).setText("motdepasse");
        login.findViewById(R.id.signinButton).performClick();
        AppTestSupport.waitFor("the login screen to close", login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Mixtape mixtape = shadowOf(login).getResultIntent().getParcelableExtra("LISTENER");
        assertNotNull(mixtape);
        assertTrue(Settings2.getInstance(main).isLoggedIn());
        assertEquals("camille@example.com", Settings2.getInstance(main).getEmail());
        shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        AppTestSupport.waitFor("the download to start",
                () -> BaseApplication.getAsyncTasks().containsKey(mixtape.getUrl()));
    }

    static void openDrawerItem(Activity main, String label) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ListView menu = (ListView) main.findViewById(R.id.listview);
        AppTestSupport.waitFor("the drawer item " + label, () -> AppTestSupport.visibleTexts(main).contains(label));
        long settled = System.currentTimeMillis() + 1500; // the start's loads (live, mixtapes) rebuild the menu
        AppTestSupport.waitFor("the start's loads", () -> System.currentTimeMillis() > settled);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i); // null for the header row
            if (item != null && label.equals(((fr.synonia.nrj.models.MenuItem) item).getLabel())) {
                menu.performItemClick(menu.getChildAt(i - menu.getFirstVisiblePosition()), i, menu.getAdapter().getItemId(i));
                AppTestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + label);
    }

    static View waitForView(Activity activity, int id) {
        View[] found = new View[1];
        AppTestSupport.waitFor("view " + activity.getResources().getResourceEntryName(id), () -> {
            found[0] = activity.findViewById(id);
            return found[0] != null && found[0].isShown();
        });
        return found[0];
    }
}
