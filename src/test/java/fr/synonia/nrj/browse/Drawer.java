package fr.synonia.nrj.browse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import java.time.Duration;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.AppTestSupport;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.models.MenuItem;

/**
 * Reaches the main screen from the launcher and picks drawer entries as a user does.
 */
final class Drawer {

    private Drawer() {
    }

    /** Launches the app; returns the main screen once home has loaded the layout and the live. */
    static MainActivity openMain() {
        AppTestSupport.launch();
        MainActivity main = (MainActivity) AppTestSupport.startNext();
        AppTestSupport.waitFor("the layout and the live video",
                () -> BaseApplication.getAppInfos() != null && BaseApplication.getLiveVideo() != null);
        return main;
    }

    /** Opens the drawer and taps the entry showing the label. */
    static void open(Activity main, String label) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        AppTestSupport.waitFor("the drawer entry " + label, () -> AppTestSupport.visibleTexts(main).contains(label));
        ListView list = main.findViewById(R.id.listview);
        for (int position = 0; position < list.getCount(); position++) {
            Object item = list.getItemAtPosition(position);
            if (item instanceof MenuItem && label.equals(((MenuItem) item).getLabel())) {
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                        list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the drawer tells the screen 200 ms later
                AppTestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + label);
    }
}
