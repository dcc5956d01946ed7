package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.activities.LoginActivity;
import fr.synonia.nrj.activities.PodcastEpisodesListActivity;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.timer.PlaybackController;

/**
 * J10: the podcast catalogue from the drawer, a podcast's episodes, playing one behind the login
 * gate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class PodcastsTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void drawerPodcastsEpisodesAndPlayAfterSignIn() {
        Activity main = openMain();
        openDrawerItem(main, main.getString(R.string.drawer_item_podcast));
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

        AppTestSupport.waitFor("the episode handed to the player", () ->
                PlaybackController.getInstance().getMedia() instanceof PodcastEpisode);
        PodcastEpisode playing = (PodcastEpisode) PlaybackController.getInstance().getMedia();
        assertEquals("Le Morning du mardi", playing.getTitle());
        assertEquals("Le Morning", playing.getPodcast().getTitle());
    }

    /** J10 on a tablet: one tab per podcast of the server, over the first podcast's episodes. */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void tabletShowsATabPerPodcast() {
        Activity main = openMain();
        openDrawerItem(main, main.getString(R.string.drawer_item_podcast));
        AppTestSupport.waitFor("the podcast tabs over the episodes", () -> AppTestSupport.visibleTexts(main)
                .containsAll(List.of("Le Morning", "Les Interviews", "Le Morning du mardi")));
    }

    static Activity openMain() {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        AppTestSupport.waitFor("the drawer", () -> main.findViewById(R.id.drawer_layout) != null);
        return main;
    }

    /** Opens the drawer and taps its entry with that label. */
    static void openDrawerItem(Activity main, String label) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The live entry joins the menu once home has loaded the live video; entries go by index.
        AppTestSupport.waitFor("the drawer entry " + label, () -> BaseApplication.getLiveVideo() != null
                && AppTestSupport.visibleTexts(main).containsAll(List.of(label, BaseApplication.getLiveVideo().getName())));
        ListView menu = main.findViewById(R.id.listview);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (AppTestSupport.visibleTexts(main).contains(label) && rowHasText(row, label)) {
                int position = menu.getFirstVisiblePosition() + i;
                menu.performItemClick(row, position, menu.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no drawer entry " + label);
    }

    private static boolean rowHasText(View view, String text) {
        if (view instanceof android.widget.TextView) {
            return text.contentEquals(((android.widget.TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (rowHasText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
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
