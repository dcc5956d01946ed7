package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.activities.LoginActivity;
import fr.synonia.nrj.activities.PodcastEpisodesListActivity;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.services.player.MetadatasService;
import fr.synonia.nrj.timer.PlaybackController;

/**
 * The podcast catalogue from the drawer, a podcast's episodes, playing one behind the login
 * gate, and sharing it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class PodcastsTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void drawerPodcastsEpisodesAndPlayAfterSignIn() {
        // As in a new process, no radio's song on air is known (the tests of this class share one
        // JVM), and none comes.
        ReflectionHelpers.<Map<?, ?>>getStaticField(MetadatasService.class, "playlists").clear();
        support.server.failNext("get_cur", Integer.MAX_VALUE);
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        AppTestSupport.openDrawerEntry(main, main.getString(R.string.drawer_item_podcast));
        AppTestSupport.waitFor("the podcasts screen", () -> main.findViewById(R.id.podcastsGridView) != null);
        GridView grid = main.findViewById(R.id.podcastsGridView);
        AppTestSupport.waitFor("the podcasts of the server", () -> grid.getAdapter().getCount() == 2);
        AppTestSupport.waitFor("the unread counts", () -> AppTestSupport.visibleTexts(main).containsAll(List.of("3", "2")));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity episodes = AppTestSupport.startNext();
        assertTrue(episodes instanceof PodcastEpisodesListActivity);
        AppTestSupport.waitFor("the episodes", () -> AppTestSupport.visibleTexts(episodes).contains("Le Morning du mardi"));

        RecyclerView list = episodes.findViewById(R.id.podcastsRecyclerView);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity login = AppTestSupport.startNext();
        assertTrue(login instanceof LoginActivity);
        signIn(login);
        deliverResult(episodes, login);
        // The questionnaire is due: the episode waits for its answer.
        Activity form = AppTestSupport.startNext();
        form.findViewById(R.id.formLaterButton).performClick();
        deliverResult(episodes, form);

        AppTestSupport.waitFor("the episode handed to the player", () ->
                PlaybackController.getInstance().getMedia() instanceof PodcastEpisode);
        PodcastEpisode playing = (PodcastEpisode) PlaybackController.getInstance().getMedia();
        assertEquals("Le Morning du mardi", playing.getTitle());
        assertEquals("Le Morning", playing.getPodcast().getTitle());
        // The episodes screen's mini player shares the episode playing.
        episodes.findViewById(R.id.miniPlayerShareImageButton).performClick();
        Intent share = shadowOf(episodes.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("J'écoute Le Morning : Le Morning du mardi " + playing.getUrl(), share.getStringExtra(Intent.EXTRA_TEXT));
        // A radio started before its song on air is known leaves the share button as it was: it
        // still shares the episode.
        PlaybackController.getInstance().play(BaseApplication.getPremiumRadio());
        episodes.findViewById(R.id.miniPlayerShareImageButton).performClick();
        share = shadowOf(episodes.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("J'écoute Le Morning : Le Morning du mardi " + playing.getUrl(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** On a tablet: one tab per podcast of the server, over the first podcast's episodes. */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void tabletShowsATabPerPodcast() {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        AppTestSupport.openDrawerEntry(main, main.getString(R.string.drawer_item_podcast));
        AppTestSupport.waitFor("the podcast tabs over the episodes", () -> AppTestSupport.visibleTexts(main)
                .containsAll(List.of("Le Morning", "Les Interviews", "Le Morning du mardi")));
    }

    /** Signs in with the seeded account through the login screen's sign-in form. */
    static void signIn(Activity login) {
        AppTestSupport.waitFor("the sign-in button", () -> login.findViewById(R.id.permissionSignInButton) != null);
        login.findViewById(R.id.permissionSignInButton).performClick();
        AppTestSupport.waitFor("the sign-in form", () -> login.findViewById(R.id.mail_edit_text) != null);
        ((EditText) login.findViewById(R.id.mail_edit_text)).setText("camille@example.com");
        ((EditText) login.findViewById(R.id.password_edit_text)).setText("motdepasse");
        login.findViewById(R.id.signinButton).performClick();
        AppTestSupport.waitFor("the login screen to close", login::isFinishing);
    }

    /** Hands the finished activity's result to the activity that started it, as the system does. */
    static void deliverResult(Activity caller, Activity finished) {
        ShadowActivity done = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), done.getResultCode(), done.getResultIntent());
        AppTestSupport.idle();
    }
}
