/*
 * Checks what happens when the server refuses a vote on the premium radio's song on air. The
 * refused like leaves both buttons enabled, stores nothing and shows a snack bar. Its retry is
 * taken, stores the song and disables both buttons.
 */
package fr.synonia.nrj.browse;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.AppTestSupport;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.db.AlarmDatabase;
import fr.synonia.nrj.models.Metadata;

/**
 * The vote on a song (rec_votes): a vote the server does not take is not stored and leaves both
 * buttons enabled, with a snack bar to retry; the retried vote is stored and disables them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class VoteTest {

    /**
     * Each test gets its own app setup through this rule; its server makes the first vote fail.
     */
    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void refusedVoteIsNotStoredAndItsRetryIs() {
        Activity main = Screen.openHome();
        int premium = BaseApplication.getPremiumRadio().getRadioId();
        View like = main.findViewById(R.id.like);
        View dislike = main.findViewById(R.id.dislike);
        // The buttons are enabled only once a song is on air.
        AppTestSupport.waitFor("the song on air", () -> like.isEnabled());
        // The song is taken before voting, because votes are stored under its sg.
        Metadata song = Screen.song(premium);

        // Only the next rec_votes call fails, so the retry below goes through.
        support.server.failNext("rec_votes", 1);
        like.performClick();
        AppTestSupport.waitFor("the snack bar", () -> AppTestSupport.visibleTexts(main).contains(main.getString(R.string.snack_error_like)));
        assertTrue(like.isEnabled() && dislike.isEnabled());
        // Nothing is stored for the refused vote.
        assertNull(new AlarmDatabase(main).songDao.getById(song.getSg()));

        // The retry is the snack bar's action, found by its text.
        AppTestSupport.clickText(main, main.getString(R.string.action_retry));
        AppTestSupport.waitFor("the vote", () -> !like.isEnabled() && !dislike.isEnabled());
        assertNotNull(new AlarmDatabase(main).songDao.getById(song.getSg()));
    }
}
