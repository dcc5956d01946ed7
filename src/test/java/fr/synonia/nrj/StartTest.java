/*
 * Drives the app from its launch through the splash screen to the main screen, and checks how a
 * failing start is retried. Each test calls AppTestSupport.launch, which returns the splash, and
 * then AppTestSupport.startNext, which returns the activity started next. Screen checks use
 * labelled waitFor conditions over the texts shown. In the second test, support.server.failNext
 * arms failures of named server calls. The order of those calls and of the dialog clicks decides
 * which try fails.
 */
package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.activities.SplashActivity;

/**
 * From the launcher through the splash's loads to the main screen, its drawer and home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class StartTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void launcherLoadsAndOpensMainScreenWithDrawerAndRadios() {
        // The location is set before launch, so it is already in place when the splash's loads
        // run; the geo claim asserted below is read right after those loads.
        AppTestSupport.setLocation(43.3, 5.4);
        Activity splash = AppTestSupport.launch();
        assertTrue(splash instanceof SplashActivity);
        // The activity started next must be the main screen, and the splash must be finishing by
        // then.
        Activity main = AppTestSupport.startNext();
        assertTrue(main instanceof MainActivity);
        assertTrue(splash.isFinishing());
        assertEquals("Le Direct Provence", BaseApplication.getPremiumRadio().getGeoClaim());
        // The claim is asserted on the model first and then waited for on screen, since the main
        // screen's views are filled after the activity is created.
        AppTestSupport.waitFor("the regional claim of the premium radio's regional stream",
                () -> AppTestSupport.visibleTexts(main).contains("Le Direct Provence"));
        // The check passes when any radio of the server list shows its claim or its geo claim, so
        // it does not depend on which radio the home screen lists first.
        AppTestSupport.waitFor("a radio of the server on the home screen", () -> {
            List<String> texts = AppTestSupport.visibleTexts(main);
            return BaseApplication.getWebRadioList().stream()
                    .anyMatch(radio -> texts.contains(radio.getClaim()) || texts.contains(radio.getGeoClaim()));
        });

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The expected drawer labels: "Jeux" and "À la une" are literal texts, and the others come
        // from string resources.
        List<String> menu = Arrays.asList(main.getString(R.string.drawer_item_listening),
                main.getString(R.string.drawer_item_mixtapes), "Jeux", "À la une",
                main.getString(R.string.drawer_item_alarm), main.getString(R.string.drawer_item_podcast),
                main.getString(R.string.drawer_item_frequencies),
                main.getString(R.string.drawer_item_applications), main.getString(R.string.drawer_item_settings));
        // containsAll ignores order and extra texts, so other visible texts do not fail this
        // check.
        AppTestSupport.waitFor("the drawer menu", () -> AppTestSupport.visibleTexts(main).containsAll(menu));
    }

    @Test
    public void setupErrorOffersRetryAndOnlyAFullyLoadedRetryOpensMainScreenOnce() {
        // Three setup failures are armed before launch, so the splash's setup load fails and an
        // error dialog shows the network error text.
        support.server.failNext("get_mobile_setup", 3);
        Activity splash = AppTestSupport.launch();
        MaterialDialog first = errorDialog(null);
        assertEquals(splash.getString(R.string.error_network), first.getContentView().getText().toString());

        // One layout failure is armed before the first retry, so that retry also ends in an error
        // dialog, a new one after the first.
        support.server.failNext("get_mobile_layout", 1);
        first.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog second = errorDialog(first);
        // The uptime goes 12 seconds past now while the second dialog is up; no activity may start
        // in that time, so the failed loads open nothing.
        long until = SystemClock.uptimeMillis() + 12_000;
        AppTestSupport.waitFor("an ad's time", () -> SystemClock.uptimeMillis() > until);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // No failure is armed for this retry, so it opens the main screen; 12 more seconds of
        // idling with no further start show that it opens only once.
        second.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(AppTestSupport.startNext() instanceof MainActivity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * The new dialog must be different from previous. With null the first showing dialog passes;
     * with the first dialog, the wait goes on until a second one shows. The cast assumes that the
     * latest dialog is a MaterialDialog.
     */
    private static MaterialDialog errorDialog(Dialog previous) {
        AppTestSupport.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
