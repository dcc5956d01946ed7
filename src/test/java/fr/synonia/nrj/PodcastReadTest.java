/*
 * Drives the app under Robolectric through the podcast catalogue and one podcast's episode list,
 * checking read and unread state. The catalogue's first load fails, the test retries it, then
 * opens the first podcast and long-presses episode rows to mark them read or unread. It then
 * checks the row colours and the stored read list. Finally it goes back to the catalogue and
 * checks the unread counts there. The catalogue activity stays alive the whole time, and only its
 * pause and resume make it show the new counts.
 */
package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.util.Settings2;

/**
 * The podcast catalogue's rules: a failed load offers a retry; a long press marks an episode read or
 * unread again, and back on the catalogue the podcast's unread count follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class PodcastReadTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void catalogueRetriesAfterAnErrorAndCountsUnreadAfterLongPresses() {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        // One failed podcasts call makes the catalogue's first load show the network error with a
        // retry action instead of the grid.
        support.server.failNext("get_podcasts", 1);
        AppTestSupport.openDrawerEntry(main, main.getString(R.string.drawer_item_podcast));
        AppTestSupport.waitFor("the retry offer", () -> AppTestSupport.visibleTexts(main).containsAll(
                List.of(main.getString(R.string.error_network), main.getString(R.string.action_retry))));
        AppTestSupport.clickText(main, main.getString(R.string.action_retry));
        // The grid exists only once a load succeeds, so it is looked up inside the wait; two
        // children are the two podcasts.
        AppTestSupport.waitFor("the podcasts", () -> main.findViewById(R.id.podcastsGridView) != null
                && ((GridView) main.findViewById(R.id.podcastsGridView)).getChildCount() == 2);
        GridView grid = main.findViewById(R.id.podcastsGridView);
        // Before any long press, the first podcast has three unread episodes.
        assertEquals("3", unread(grid, 0));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity episodes = AppTestSupport.startNext();
        RecyclerView list = episodes.findViewById(R.id.podcastsRecyclerView);
        // Waiting for row 2 to be bound ensures the three rows pressed and read below exist.
        AppTestSupport.waitFor("the episodes", () -> list.findViewHolderForAdapterPosition(2) != null);

        // Row 0 is pressed once, so it ends up read; row 1 is pressed twice, so it is marked read
        // and then unread again, which leaves one episode read in all.
        longPress(list, 0);
        longPress(list, 1);
        longPress(list, 1);
        // The long presses can make the list redraw, so rows are waited for again before the title
        // helper reads them without waiting.
        AppTestSupport.waitFor("the list redrawn", () -> list.findViewHolderForAdapterPosition(2) != null);
        int read = ContextCompat.getColor(episodes, R.color.disabled);
        int unread = ContextCompat.getColor(episodes, R.color.form_color);
        assertEquals(read, title(list, 0).getCurrentTextColor());
        assertEquals(unread, title(list, 1).getCurrentTextColor());
        assertEquals(unread, title(list, 2).getCurrentTextColor());
        // Only the pressed-once episode's sound URL remains stored, which shows that the second
        // press on row 1 removed its entry.
        assertEquals(List.of(AppTestSupport.BASE_URL + "/files/podcast/1/1/sound.mp3"),
                Settings2.getInstance(episodes).getReadedPodcasts());

        episodes.onBackPressed();
        // The catalogue comes back to the foreground, as it does once the episodes screen closes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // The first podcast goes from 3 to 2 unread because one episode was read on net; the
        // second podcast's count must still read 2.
        AppTestSupport.waitFor("the unread counts", () -> unread(grid, 0).equals("2") && unread(grid, 1).equals("2"));
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the wait
     * comes before the dereference.
     */
    private static void longPress(RecyclerView list, int position) {
        AppTestSupport.waitFor("the episode row", () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
    }

    /**
     * getChildAt counts visible children, so a position matches an adapter position only while the
     * grid shows its first cell at the top.
     */
    private static String unread(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.podcastsNumUnreadTextView)).getText().toString();
    }

    private static TextView title(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.podcastEpisodeTextView);
    }
}
