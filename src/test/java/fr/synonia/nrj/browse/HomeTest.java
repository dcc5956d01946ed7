/*
 * Checks browsing from the home screen. A radio is picked on a genre wall and played, and the home
 * screen shows its claim, song and cover. A like is stored as the song's vote, the radio is kept
 * as a favourite, and the share button builds a chooser with the song's text. The other tests play
 * a radio from the list of all radios with that list as the queue, and open the mixtapes from the
 * wall.
 */
package fr.synonia.nrj.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.AppTestSupport;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.activities.WallActivity;
import fr.synonia.nrj.activities.WallGenreActivity;
import fr.synonia.nrj.db.AlarmDatabase;
import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.util.Settings2;

/**
 * From the home screen's wall of genres, play a radio, see its
 * claim, song and cover, rate the song, keep the radio as a favourite and share what plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class HomeTest {

    /**
     * Each test gets its own app setup through this rule.
     */
    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void radioPickedOnAGenreWallPlaysShowsItsSongAndIsRatedKeptAndShared() {
        Activity main = Screen.openHome();
        View jacket = main.findViewById(R.id.jacket);
        // The premium radio plays first; its cover is kept so that the later wait can tell when
        // the cover changes.
        AppTestSupport.waitFor("the premium radio's song cover", () -> jacket.getBackground() instanceof BitmapDrawable);
        Drawable premiumCover = jacket.getBackground();
        AppTestSupport.clickText(main, main.getString(R.string.action_wall));
        // The wall is started for a result, so the activity it returns to must be handed its
        // result once the wall finishes.
        Screen.startNextFor(main, wall -> {
            assertTrue(wall instanceof WallGenreActivity);
            assertTrue(AppTestSupport.visibleTexts(wall).containsAll(Arrays.asList("Pop", "Dance")));
            AppTestSupport.clickText(wall, "Love"); // the radio's card in the Pop genre
        });
        WebRadios love = BaseApplication.getWebRadio(4);
        assertEquals(love.getRadioId(), Screen.playingRadioId());
        TextView claim = main.findViewById(R.id.claim); // the home screen's, above the pages
        // The claim and the song load separately, so the test waits for both before going on.
        AppTestSupport.waitFor("the radio's claim and song", () -> love.getClaim().contentEquals(claim.getText())
                && AppTestSupport.visibleTexts(main).contains(Screen.song(4).getTitle()));
        // The new cover must both differ from the premium radio's and be a loaded bitmap, not a
        // placeholder.
        AppTestSupport.waitFor("the song's cover", () -> jacket.getBackground() != premiumCover
                && jacket.getBackground() instanceof BitmapDrawable);

        View like = main.findViewById(R.id.like);
        View dislike = main.findViewById(R.id.dislike);
        // Before a vote, both buttons are enabled.
        assertTrue(like.isEnabled() && dislike.isEnabled());
        // The song on air is taken before the click, because the vote is stored under this song's
        // sg.
        Metadata rated = Screen.song(4);
        like.performClick();
        // A taken vote disables both buttons and stores the song in the local database.
        AppTestSupport.waitFor("the vote", () -> !like.isEnabled() && !dislike.isEnabled());
        assertNotNull(new AlarmDatabase(main).songDao.getById(rated.getSg()));

        main.findViewById(R.id.listeningFavoriteButton).performClick();
        // The favourite button on the listening area stores the playing radio at once, with no
        // confirmation.
        assertTrue(Settings2.getInstance(main).isFavorite(love));

        // The song is read again just before sharing, so the expected text matches the song on air
        // at that moment.
        Metadata shared = Screen.song(4);
        main.findViewById(R.id.miniPlayerShareImageButton).performClick();
        // Sharing starts a chooser wrapping the send intent; the text is "title artist sur Love :
        // " followed by the song's link built from radio id 4 and the sg.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shared.getTitle() + " " + shared.getArtistName() + " sur Love : "
                + main.getString(R.string.facebook_object_hit, 4, shared.getSg()), send.getStringExtra(Intent.EXTRA_TEXT));

        // The genre's queue: the premium radio, then the genre's radios; Love is last.
        main.findViewById(R.id.miniPlayer).findViewById(R.id.next).performClick();
        assertEquals(BaseApplication.getPremiumRadio().getRadioId(), Screen.playingRadioId());
    }

    @Test
    public void radioPickedInTheListOfAllRadiosPlaysWithTheWholeListAsQueue() {
        Activity main = Screen.openHome();
        AppTestSupport.clickText(main, main.getString(R.string.action_wall));
        // The genres wall opens the all-radios wall for a result, and each level hands its result
        // back before the outer wait ends.
        Screen.startNextFor(main, genres -> {
            AppTestSupport.clickText(genres, genres.getString(R.string.wall_all_radios));
            Screen.startNextFor(genres, all -> {
                assertTrue(all instanceof WallActivity);
                // Visible text 0 is skipped, and texts 1 to 4 are the radios in list order.
                assertEquals(Arrays.asList("Le Direct", "Hits", "Dance", "Love"),
                        AppTestSupport.visibleTexts(all).subList(1, 5));
                AppTestSupport.clickText(all, "Hits");
            });
        });
        // Hits has id 2, and next gives id 3 (Dance), the radio after it in the list, so the whole
        // list is the queue.
        assertEquals(2, Screen.playingRadioId());
        main.findViewById(R.id.miniPlayer).findViewById(R.id.next).performClick();
        assertEquals(3, Screen.playingRadioId());
    }

    @Test
    public void mixtapesEntryOfTheWallOpensTheMixtapes() {
        Activity main = Screen.openHome();
        AppTestSupport.clickText(main, main.getString(R.string.action_wall));
        // The mixtapes entry hands a result back, and the mixtapes then show on the home screen
        // itself.
        Screen.startNextFor(main, genres -> AppTestSupport.clickText(genres, genres.getString(R.string.mixtapes_title)));
        AppTestSupport.waitFor("the mixtapes", () -> AppTestSupport.visibleTexts(main).contains("Dance Party"));
    }
}
