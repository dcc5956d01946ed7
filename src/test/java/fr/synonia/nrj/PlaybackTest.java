package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.services.player.NRJPlayerService;
import fr.synonia.nrj.timer.PlaybackController;

/**
 * J19: playback through the app's chain, PlaybackController, NRJPlayerService and its media
 * session, LocalPlayback and its engines, on the device's MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class PlaybackTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void radioPlaysWithNotificationControlsAndSkipsOverTheRadioList() {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        AppTestSupport.waitFor("the premium radio playing", () -> isPlaying(player()));
        WebRadios radio = (WebRadios) PlaybackController.getInstance().getMedia();
        assertEquals(BaseApplication.getPremiumRadio().getRadioId(), radio.getRadioId());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, PlaybackController.getInstance().getState());
        assertEquals(path(PlaybackController.getInstance().getCurrentItem().getUrl()), path(dataSource(player())));

        AppTestSupport.waitFor("the media notification", () -> notification() != null);
        assertEquals(3, notification().actions.length);
        assertEquals(radio.getName(), notification().extras.getString(Notification.EXTRA_TITLE));

        send(notification().actions[1].actionIntent);
        AppTestSupport.waitFor("paused from the notification",
                () -> PlaybackController.getInstance().getState() == PlaybackStateCompat.STATE_PAUSED && !isPlaying(player()));
        send(notification().actions[1].actionIntent);
        AppTestSupport.waitFor("playing again from the notification", () -> isPlaying(player()));

        List<WebRadios> radios = BaseApplication.getWebRadioList();
        int index = radios.indexOf(radio);
        main.findViewById(R.id.next).performClick();
        AppTestSupport.waitFor("the next radio playing", () -> isPlaying(player()) && playing() == radios.get((index + 1) % radios.size()));
        main.findViewById(R.id.previous).performClick();
        main.findViewById(R.id.previous).performClick();
        AppTestSupport.waitFor("the previous radio, wrapping", () -> isPlaying(player())
                && playing() == radios.get((index - 1 + radios.size()) % radios.size()));

        PlaybackController.getInstance().stop();
        AppTestSupport.waitFor("stopped, no notification", () -> !isPlaying(player()) && notification() == null);
    }

    private static WebRadios playing() {
        return (WebRadios) PlaybackController.getInstance().getMedia();
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(512);
    }

    private static void send(PendingIntent intent) {
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
    }

    /** The player service that the app started, as the device runs it. */
    static NRJPlayerService service() {
        Map<Class<?>, ServiceController<? extends Service>> services =
                ReflectionHelpers.getStaticField(AppTestSupport.class, "SERVICES");
        ServiceController<? extends Service> controller = services.get(NRJPlayerService.class);
        return controller == null ? null : (NRJPlayerService) controller.get();
    }

    /** The device's MediaPlayer under the service's current engine, or null. */
    static MediaPlayer player() {
        NRJPlayerService service = service();
        if (service == null) {
            return null;
        }
        Object engine = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "playbackEngine"), "player");
        return engine == null ? null : ReflectionHelpers.getField(engine, "player");
    }

    static boolean isPlaying(MediaPlayer player) {
        return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
    }

    static String path(String url) {
        return url.split("\\?")[0];
    }

    static String dataSource(MediaPlayer player) {
        return ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource");
    }
}
