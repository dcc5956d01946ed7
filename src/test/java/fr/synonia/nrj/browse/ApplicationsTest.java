/*
 * Checks the list of other apps: on a phone it comes from the drawer's applications page, and on a
 * tablet from bottom icons. An app installed through the shadow PackageManager is opened by its
 * own view link, and an app not installed by its market page. Each click is checked through
 * nextStarted, which takes the next activity started and asserts its action. Only com.example.news
 * is installed, so "Actus" gives the app link and "Replay" gives the market link.
 */
package fr.synonia.nrj.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.AppTestSupport;
import fr.synonia.nrj.activities.MainActivity;

/**
 * The other apps, from the drawer's page on phones and its icons on tablets; an installed app
 * opens, another one's store page does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class ApplicationsTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void drawerListsTheAppsAndOpensTheInstalledOneOrTheStorePage() {
        // The package is installed before launch, so it is present while the app starts and builds
        // the list.
        install("com.example.news");
        AppTestSupport.launch();
        MainActivity main = (MainActivity) AppTestSupport.startNext();
        AppTestSupport.openDrawerEntry(main, main.getString(R.string.drawer_item_applications));
        AppTestSupport.waitFor("the apps", () -> AppTestSupport.visibleTexts(main).containsAll(Arrays.asList("Replay", "Actus")));

        AppTestSupport.clickText(main, "Actus");
        assertEquals("examplenews://webradios", nextStarted(Intent.ACTION_VIEW));
        AppTestSupport.clickText(main, "Replay");
        assertEquals("market://details?id=com.example.replay", nextStarted(Intent.ACTION_VIEW));
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void tabletDrawerShowsTheAppIconsThatOpenTheInstalledAppOrTheStorePage() {
        install("com.example.news");
        AppTestSupport.launch();
        MainActivity main = (MainActivity) AppTestSupport.startNext();
        AppTestSupport.waitFor("the apps' icons", () -> main.findViewById(R.id.applicationsBottom).getVisibility() == View.VISIBLE);
        // On the tablet, the drawer has no applications entry; the icons take its place.
        assertFalse(AppTestSupport.visibleTexts(main).contains(main.getString(R.string.drawer_item_applications)));

        // Icon 2 is the installed app and icon 1 is the other one, as the links asserted show.
        main.findViewById(R.id.applicationIcon2).performClick();
        assertEquals("examplenews://webradios", nextStarted(Intent.ACTION_VIEW));
        main.findViewById(R.id.applicationIcon1).performClick();
        assertEquals("market://details?id=com.example.replay", nextStarted(Intent.ACTION_VIEW));
    }

    private static void install(String packageName) {
        // A minimal PackageInfo: the package name is set both on it and on its application info.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The data of the next activity started, which must carry the action. */
    private static String nextStarted(String action) {
        // Idling first records the start caused by the click. getNextStartedActivity takes the
        // start it returns, so each call sees the next one; with no start the intent is null, and
        // getAction throws a NullPointerException.
        AppTestSupport.idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent.getDataString();
    }
}
