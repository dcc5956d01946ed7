package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.media.MediaPlayer;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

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
    public void mainScreenPlaysThePremiumRadioOnTheMediaPlayer() {
        AppTestSupport.launch();
        AppTestSupport.startNext();
        AppTestSupport.waitFor("the premium radio playing", () -> isPlaying(player()));
        WebRadios radio = (WebRadios) PlaybackController.getInstance().getMedia();
        assertEquals(BaseApplication.getPremiumRadio().getRadioId(), radio.getRadioId());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, PlaybackController.getInstance().getState());
        assertEquals(path(PlaybackController.getInstance().getCurrentItem().getUrl()), path(dataSource(player())));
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
