/*
 * Drives the questionnaire's limit on deferrals through the app's screens. It opens the first
 * podcast's episodes and signs in before the first episode so that the form appears. It then shows
 * that validating with a question unanswered raises an alert and leaves the form open and
 * unvalidated. Next it taps "later" on three episodes in turn, checking that the stored count
 * grows by one each time while the tapped episode still plays. Last, it checks that "later" is
 * hidden, that "close" leaves the count at three, and that the form still comes before the next
 * episode.
 */
package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.activities.FormActivity;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.util.Settings2;

/**
 * The questionnaire's capping: "later" is offered as many times as the questionnaire's cappingNoThanks (3), each
 * time deferring the form by the remote setting rate_app_freq (minutes, here -1: due again at
 * once); an incomplete form is not sent; closing defers nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class FormCappingTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void laterIsOfferedUpToTheCappingAndCloseDefersNothing() {
        Activity episodes = FormTest.openEpisodes();
        // Once CAM's settings are held, the form is made due again at once after "later".
        SharedPreferences cam = episodes.getSharedPreferences("cam_settings", Context.MODE_PRIVATE);
        // Waits until the app has stored the downloaded settings, so that the override below is
        // written after them.
        AppTestSupport.waitFor("CAM's settings", () -> cam.contains("rate_app_freq"));
        cam.edit().putString("rate_app_freq", "-1").apply();
        Activity form = FormTest.tapEpisodeSignedIn(episodes, 0);
        assertTrue(form instanceof FormActivity);

        // Only one question is answered, so the form is incomplete when it is validated.
        AppTestSupport.clickText(form, "Le matin");
        form.findViewById(R.id.formValidateButton).performClick();
        AppTestSupport.waitFor("the alert", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(form.getString(R.string.form_validate_alert_content),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // The alert neither closes the form nor marks it validated.
        assertFalse(form.isFinishing());
        assertFalse(Settings2.getInstance(form).isValidateForm());

        // On pass 1 the loop uses the form opened at sign-in, and on passes 2 and 3 it taps
        // episodes 1 and 2. After each "later" the count equals the pass number, and delivering
        // the result plays the tapped episode, at index later - 1.
        for (int later = 1; later <= 3; later++) {
            if (later > 1) {
                form = tapEpisode(episodes, later - 1);
            }
            assertEquals(View.VISIBLE, form.findViewById(R.id.formLaterButton).getVisibility());
            form.findViewById(R.id.formLaterButton).performClick();
            // This is the result code the form sets when "later" is tapped; it is not RESULT_OK.
            assertEquals(2342, shadowOf(form).getResultCode());
            assertEquals(later, Settings2.getInstance(form).getCapping());
            // The episode screen only acts on the form's result once it is handed back here.
            PodcastsTest.deliverResult(episodes, form);
            assertEquals(later - 1, indexOfPlaying());
        }

        // With three deferrals used, the count has reached the limit, so the form no longer offers
        // "later".
        form = tapEpisode(episodes, 0);
        assertEquals(View.GONE, form.findViewById(R.id.formLaterButton).getVisibility());
        form.findViewById(R.id.formCloseButton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        PodcastsTest.deliverResult(episodes, form);
        // Closing leaves the count where it was.
        assertEquals(3, Settings2.getInstance(form).getCapping());
        // The form is still not validated, so it still stands before the next episode.
        assertTrue(tapEpisode(episodes, 1) instanceof FormActivity);
    }

    /** Taps an episode, signed in already, and returns the form the app starts before it. */
    private static Activity tapEpisode(Activity episodes, int position) {
        RecyclerView list = episodes.findViewById(R.id.podcastsRecyclerView);
        // Episode rows are bound after layout, so the test waits until a view holder exists at
        // this position.
        AppTestSupport.waitFor("the episode row", () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The form is started before the episode plays, and startNext hands it back.
        return AppTestSupport.startNext();
    }

    private static int indexOfPlaying() {
        PodcastEpisode playing = (PodcastEpisode) PlaybackController.getInstance().getMedia();
        // This is the index in the playing episode's own podcast list. It is -1 if the episode is
        // not there, and the cast fails if a non-episode is playing.
        return playing.getPodcast().getEpisodes().indexOf(playing);
    }
}
