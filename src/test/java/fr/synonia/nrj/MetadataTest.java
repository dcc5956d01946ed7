/*
 * Tests that the now-playing metadata reaches the main screen, and when the metadata polls come
 * back. The first test registers this instance on the app's Otto bus, then waits on the live
 * views, read by reflection, for the playing radio's full playlist, song and cover. It also checks
 * the play/pause button and the move to the next radio. The second test finds the AlarmManager
 * alarm aimed at MetadatasService, fires it by hand after making the stub server refuse a poll,
 * and measures how far ahead the next alarm is set. Both tests start by launching the app and
 * waiting for the premium radio to play.
 */
package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.Playlist;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.PlaylistChangedEvent;
import fr.synonia.nrj.services.player.MetadatasService;
import fr.synonia.nrj.timer.PlaybackController;

/**
 * The now-playing metadata of the radios in view is polled from the server; the radio
 * listened to gets its full playlist, and the main screen's mini player shows its song and cover
 * and follows play and pause.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class MetadataTest {

    /**
     * The rule gives each test its stub server, reached as support.server, which can be told to
     * fail requests.
     */
    @Rule
    public AppTestSupport support = new AppTestSupport();

    /**
     * Filled by onPlaylistChanged. JUnit builds a new instance for each test, so each test starts
     * with an empty list.
     */
    private final List<Playlist> changes = new ArrayList<>();

    /**
     * Otto calls this for each PlaylistChangedEvent posted once the instance is registered with
     * the bus; events posted before registration are not recorded.
     */
    @Subscribe
    public void onPlaylistChanged(PlaylistChangedEvent event) {
        changes.add(event.getPlaylist());
    }

    @Test
    public void miniPlayerShowsTheSongOfTheRadioPlayingAndFollowsPlayAndPause() {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        // The bus is taken after launch so that it is the launched application's bus; only later
        // events reach the list checked at the end of this section.
        BaseApplication.getBus().register(this);
        AppTestSupport.waitFor("the premium radio playing", () -> PlaybackTest.isPlaying(PlaybackTest.player()));
        WebRadios radio = (WebRadios) PlaybackController.getInstance().getMedia();
        TextView title = ReflectionHelpers.getField(main, "miniPlayerTitleTextView");
        TextView artist = ReflectionHelpers.getField(main, "miniPlayerSubTitleTextView");
        // More than one metadata marks the full playlist. A radio that is only in view holds just
        // its current song, as the check on the other radio below shows.
        AppTestSupport.waitFor("the full playlist of the radio listened to",
                () -> MetadatasService.getPlaylist(radio.getRadioId()).getMetadatas().size() > 1);
        // The current song is read once; the wait below compares the mini player's texts against
        // this object.
        Metadata song = MetadatasService.getPlaylist(radio.getRadioId()).getCurrentMetadata();
        AppTestSupport.waitFor("its song in the mini player", () -> song.getTitle().equals(title.getText().toString())
                && song.getArtistName().equals(artist.getText().toString()));
        ImageView cover = ReflectionHelpers.getField(main, "miniPlayerJacketImageView");
        // The cover counts as loaded only once an image other than the placeholder radio drawable
        // is set.
        AppTestSupport.waitFor("its cover", () -> cover.getDrawable() != null
                && shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.placeholder_radio);
        // At least one recorded event must carry a playlist whose id is the playing radio's id.
        assertTrue(changes.stream().anyMatch(playlist -> playlist.getId() == radio.getRadioId()));

        List<WebRadios> radios = BaseApplication.getWebRadioList();
        // The radio after the playing one wraps with modulo: with 5 radios and the playing one at
        // index 4, (4 + 1) % 5 = 0 picks the first.
        WebRadios other = radios.get((radios.indexOf(radio) + 1) % radios.size());
        // A radio that is not being listened to has only its current song, never a full playlist.
        assertEquals(1, MetadatasService.getPlaylist(other.getRadioId()).getMetadatas().size());

        // The play/pause button is taken as the first child of the mini player's control layout.
        ImageButton playPause = (ImageButton) ((FrameLayout) ReflectionHelpers.getField(main, "miniPlayerControlLayout")).getChildAt(0);
        // While the radio plays, the button shows the pause icon; each click below swaps the icon
        // along with the player's state.
        assertEquals(R.drawable.ic_notification_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        AppTestSupport.waitFor("paused from the mini player", () -> !PlaybackTest.isPlaying(PlaybackTest.player())
                && shadowOf(playPause.getDrawable()).getCreatedFromResId() == R.drawable.ic_notification_play);
        playPause.performClick();
        AppTestSupport.waitFor("playing again from the mini player", () -> PlaybackTest.isPlaying(PlaybackTest.player())
                && shadowOf(playPause.getDrawable()).getCreatedFromResId() == R.drawable.ic_notification_pause);

        // The next radio's song must reach the mini player first. Its playlist then grows past one
        // entry once it becomes the radio listened to.
        main.findViewById(R.id.next).performClick();
        Metadata next = MetadatasService.getPlaylist(other.getRadioId()).getCurrentMetadata();
        AppTestSupport.waitFor("the next radio's song in the mini player", () -> next.getTitle().equals(title.getText().toString()));
        AppTestSupport.waitFor("its full playlist", () -> MetadatasService.getPlaylist(other.getRadioId()).getMetadatas().size() > 1);
    }

    /** Polls every 20 s, and 2 s after a failed poll. */
    @Test
    public void pollingComesBackIn20SecondsAnd2AfterAFailure() {
        AppTestSupport.launch();
        AppTestSupport.startNext();
        AppTestSupport.waitFor("the premium radio playing", () -> PlaybackTest.isPlaying(PlaybackTest.player()));
        // Nothing can be fired until the service has set its first poll alarm.
        AppTestSupport.waitFor("the next poll scheduled", () -> nextPoll() != null);

        // The stub server refuses the next get_cur request, so the poll fired next fails.
        support.server.failNext("get_cur", 1);
        fire(nextPoll());
        // After the failure the next alarm must be no more than 2 s away.
        AppTestSupport.waitFor("a poll 2 s after the failure", () -> nextPollIn() <= 2_000);
        fire(nextPoll());
        // After a good answer the next poll is at most 20 s away. The lower bound of 17 s leaves
        // up to 3 s for the work done before the check, e.g. an alarm set for t + 20 000 still
        // reads more than 17 000 at t + 2 500.
        AppTestSupport.waitFor("a poll 20 s after the answer", () -> nextPollIn() > 17_000 && nextPollIn() <= 20_000);
    }

    /** The time to the next poll, or Long.MAX_VALUE while none is scheduled. */
    private static long nextPollIn() {
        ShadowAlarmManager.ScheduledAlarm poll = nextPoll();
        // Long.MAX_VALUE makes both time checks above fail while no poll is set: it is neither <=
        // 2 000 nor <= 20 000.
        return poll == null ? Long.MAX_VALUE : poll.getTriggerAtMs() - System.currentTimeMillis();
    }

    /**
     * Fires the alarm. The system hands its service an intent with its own copy of the action,
     * which setAction would intern.
     */
    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // The copy goes straight into the field, bypassing setAction, so the intent carries a
        // String object distinct from the one the app created.
        ReflectionHelpers.setField(intent, "mAction", new String(intent.getAction()));
        // fireAlarm delivers the alarm's operation as the system would at trigger time.
        shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
    }

    /**
     * Scans the scheduled alarms in order and returns the first whose pending intent targets
     * MetadatasService by class name, or null when none does.
     */
    private static ShadowAlarmManager.ScheduledAlarm nextPoll() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            // Alarms with no operation, or with an intent that has no component, are skipped
            // before getClassName could be called on null.
            if (operation != null && shadowOf(operation).getSavedIntent().getComponent() != null
                    && MetadatasService.class.getName().equals(shadowOf(operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}
