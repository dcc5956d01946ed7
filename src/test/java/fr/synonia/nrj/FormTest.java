/*
 * Covers the questionnaire's normal path: answering both questions, validating, and then never
 * seeing the form again. openEpisodes and tapEpisodeSignedIn are shared with FormCappingTest. The
 * first goes from the launcher through the drawer and the podcasts grid to the first podcast's
 * episodes. The second taps an episode, signs in at the login screen, hands the login result back
 * and returns whatever the app starts next. The test then checks the form's OK result, the stored
 * validated flag, the episode playing after delivery, and that the next episode plays without any
 * screen being started.
 */
package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.activities.FormActivity;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.util.Settings2;

/**
 * The questionnaire opens before a podcast episode while it is on and due; its answers are
 * sent and the form, kept as validated, is not offered again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class FormTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void formBeforeAnEpisodeIsAnsweredAndValidated() {
        Activity episodes = openEpisodes();
        Activity form = tapEpisodeSignedIn(episodes, 0);
        assertTrue(form instanceof FormActivity);
        // Nothing plays while the form is open; playback waits for the form's result.
        assertFalse(PlaybackController.getInstance().getMedia() instanceof PodcastEpisode);
        AppTestSupport.waitFor("the questions", () -> AppTestSupport.visibleTexts(form).containsAll(
                List.of("Quand écoutez-vous la radio ?", "Le matin", "Où écoutez-vous la radio ?", "En voiture")));

        AppTestSupport.clickText(form, "Le soir");
        AppTestSupport.clickText(form, "En voiture");
        form.findViewById(R.id.formValidateButton).performClick();
        // The form closes asynchronously once its answers have been sent, so the test waits
        // instead of checking at once.
        AppTestSupport.waitFor("the form to close", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(Settings2.getInstance(form).isValidateForm());

        // Handing the form's result back to the episode screen is what starts the first episode.
        PodcastsTest.deliverResult(episodes, form);
        assertEquals("Le Morning du lundi", ((PodcastEpisode) PlaybackController.getInstance().getMedia()).getTitle());

        // Once validated, the form is not offered again.
        RecyclerView list = episodes.findViewById(R.id.podcastsRecyclerView);
        AppTestSupport.waitFor("the episode rows", () -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Pending work is run so that any activity the tap would start gets recorded; the null
        // check that follows shows none was started.
        AppTestSupport.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Le Morning du mardi", ((PodcastEpisode) PlaybackController.getInstance().getMedia()).getTitle());
    }

    /** From the launcher to the episodes of the first podcast. */
    static Activity openEpisodes() {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        AppTestSupport.openDrawerEntry(main, main.getString(R.string.drawer_item_podcast));
        // The grid can exist before its items are laid out, so the test waits for both podcast
        // cells.
        AppTestSupport.waitFor("the podcasts", () -> main.findViewById(R.id.podcastsGridView) != null
                && ((GridView) main.findViewById(R.id.podcastsGridView)).getChildCount() == 2);
        GridView grid = main.findViewById(R.id.podcastsGridView);
        // This clicks the first cell, with position 0 and id 0.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity episodes = AppTestSupport.startNext();
        AppTestSupport.waitFor("the episodes", () -> AppTestSupport.visibleTexts(episodes).contains("Le Morning du lundi"));
        return episodes;
    }

    /** Taps an episode, signs in at the login gate and returns the next screen the app starts. */
    static Activity tapEpisodeSignedIn(Activity episodes, int position) {
        RecyclerView list = episodes.findViewById(R.id.podcastsRecyclerView);
        // There is no wait here, so the row must already be bound; openEpisodes waits for the
        // first episode's title, which covers position 0.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Activity login = AppTestSupport.startNext();
        PodcastsTest.signIn(login);
        // The login result has to reach the episode screen before it moves on to the form or to
        // playback.
        PodcastsTest.deliverResult(episodes, login);
        return AppTestSupport.startNext();
    }
}
