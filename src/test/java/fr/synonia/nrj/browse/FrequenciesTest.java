package fr.synonia.nrj.browse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.AppTestSupport;

/**
 * J6: the FM frequencies page from the drawer, titled with the frequency nearest the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class FrequenciesTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void drawerOpensFrequenciesTitledWithTheNearestOne() {
        AppTestSupport.setLocation(43.6, 1.5);
        Activity main = Drawer.openMain();
        Drawer.open(main, main.getString(R.string.drawer_item_frequencies));

        AppTestSupport.waitFor("the frequencies list", () -> AppTestSupport.visibleTexts(main)
                .containsAll(Arrays.asList("Lille", "103.6", "Lyon", "Marseille")));
        assertEquals("Toulouse : 98.4", ((AppCompatActivity) main).getSupportActionBar().getTitle().toString());
        ListView list = main.findViewById(R.id.frequenciesListView);
        assertEquals(5, list.getAdapter().getCount());
    }
}
