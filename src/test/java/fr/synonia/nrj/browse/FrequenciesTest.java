/*
 * Checks the FM frequencies page opened from the drawer. With a device location set, the page
 * loads the served frequencies, and the action bar titles it with the nearest city and its
 * frequency. When the first load fails, the snack bar's action retries it. The search box then
 * narrows the list, shows an empty-list text when nothing matches, and restores the whole list
 * when cleared.
 */
package fr.synonia.nrj.browse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.AppTestSupport;
import fr.synonia.nrj.models.Frequency;

/**
 * The FM frequencies page from the drawer, titled with the frequency nearest the device; its
 * retry after a failed load and its search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class FrequenciesTest {

    /**
     * Each test gets its own app setup through this rule; its server lets a test make chosen calls
     * fail.
     */
    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void drawerOpensFrequenciesTitledWithTheNearestOne() {
        // The location is set before launch so that the page has it when it picks the nearest
        // frequency; with these coordinates the title is "Toulouse : 98.4".
        AppTestSupport.setLocation(43.6, 1.5);
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        AppTestSupport.openDrawerEntry(main, main.getString(R.string.drawer_item_frequencies));

        AppTestSupport.waitFor("the frequencies list", () -> AppTestSupport.visibleTexts(main)
                .containsAll(Arrays.asList("Lille", "103.6", "Lyon", "Marseille")));
        assertEquals("Toulouse : 98.4", ((AppCompatActivity) main).getSupportActionBar().getTitle().toString());
        ListView list = main.findViewById(R.id.frequenciesListView);
        // The served list has five entries, and the adapter holds all of them when no search is
        // active.
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void failedLoadOffersRetryAndTheSearchFiltersTheList() {
        // Only the next get_frequencies call fails, so the first load fails and the retry below
        // succeeds.
        support.server.failNext("get_frequencies", 1);
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        AppTestSupport.openDrawerEntry(main, main.getString(R.string.drawer_item_frequencies));
        AppTestSupport.waitFor("the retry offer", () -> AppTestSupport.visibleTexts(main).contains(main.getString(R.string.error_network)));
        ListView list = main.findViewById(R.id.frequenciesListView);
        // After the failed load the adapter is empty, not holding stale data.
        assertEquals(0, list.getAdapter().getCount());

        // The snack bar's action is the retry that reloads the list.
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        AppTestSupport.waitFor("the frequencies list", () -> list.getAdapter().getCount() == 5);

        SearchView search = main.findViewById(R.id.action_search);
        // The search view must be expanded before a query is set; setQuery with false filters as
        // typed without submitting.
        search.setIconified(false);
        search.setQuery("lyo", false);
        // For example, "lyo" keeps only Lyon among the five, so the match ignores case.
        AppTestSupport.waitFor("the matching city", () -> list.getAdapter().getCount() == 1);
        assertEquals("Lyon", ((Frequency) list.getAdapter().getItem(0)).getCity());
        search.setQuery("Brest", false);
        // "Brest" matches no city, so the list is empty and the placeholder text shows.
        AppTestSupport.waitFor("the empty list's text", () -> AppTestSupport.visibleTexts(main).contains(main.getString(R.string.frequencies_empty)));
        search.setQuery("", false);
        AppTestSupport.waitFor("the whole list", () -> list.getAdapter().getCount() == 5);
        // Once the query is cleared, the placeholder is hidden again.
        assertEquals(View.GONE, main.findViewById(R.id.placeHolderTextView).getVisibility());
    }
}
