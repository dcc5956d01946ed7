/*
 * One scenario for casting. Once the main screen's playback controller holds a media, the test
 * registers a route provider that publishes a single remote-playback route, so the router offers
 * it behind the screen's route button. It picks that route in the chooser dialog and waits for a
 * connected CastManager and a playing controller, then compares the media held in Cast's static
 * field with the current item's URL. Then it checks pause and a volume-down key, taps the button
 * again to get the controller dialog, and stops casting there.
 */
package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteDescriptor;
import android.support.v7.media.MediaRouteProvider;
import android.support.v7.media.MediaRouteProviderDescriptor;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.MediaInfo;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.cast.CastManager;
import fr.synonia.nrj.services.player.NRJPlayerService;
import fr.synonia.nrj.timer.PlaybackController;

/**
 * The media route button of the main screen picks the cast device, which then plays the radio
 * and takes pause and volume keys; stopping the cast from the button stops it there and asks the
 * local player to play again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class CastTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void routeButtonCastsTheRadioControlsItAndStoppingAsksForLocalPlay() {
        // The first activity is not checked; startNext takes whichever activity the app starts
        // next.
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        assertTrue(main instanceof MainActivity);
        // Later steps read the controller's current item, so a media must be loaded first.
        AppTestSupport.waitFor("the premium radio", () -> PlaybackController.getInstance().getMedia() != null);
        MediaRouter router = MediaRouter.getInstance(main);
        // Without this provider the router has no route to list, and the chooser would show
        // nothing to tap.
        router.addProvider(new CastRouteProvider(main));

        MediaRouteButton button = main.findViewById(R.id.chromecastMediaRouteButton);
        AppTestSupport.waitFor("the cast button", button::isShown);
        button.performClick();
        // A one-element array lets the lambda keep the dialog it found, because a lambda can
        // capture only effectively final locals.
        Dialog[] chooser = new Dialog[1];
        AppTestSupport.waitFor("the chooser", () -> (chooser[0] = ShadowDialog.getLatestDialog()) != null && chooser[0].isShowing());
        // The tap runs the app in turn: the local radio's stop must reach the player service
        // before the device answers.
        AppTestSupport.clickText(chooser[0].getWindow().getDecorView(), "Salon");
        // Connection and playback state are separate, so both are checked before the media is
        // read.
        AppTestSupport.waitFor("the radio playing on the device", () -> CastManager.getInstance().isConnected()
                && PlaybackController.getInstance().isPlaying());
        // Cast keeps the media it was given in a static field named media, read here by
        // reflection.
        MediaInfo media = ReflectionHelpers.getStaticField(Cast.class, "media");
        assertEquals(PlaybackController.getInstance().getCurrentItem().getUrl(), media.getContentId());

        ((ViewGroup) main.findViewById(R.id.playPauseControlLayout)).getChildAt(0).performClick();
        AppTestSupport.waitFor("paused on the device",
                () -> PlaybackController.getInstance().getState() == PlaybackStateCompat.STATE_PAUSED);
        // dispatchKeyEvent returns true only if something handled the key. The volume then checked
        // with a 1e-9 tolerance must be almost exactly 0.9: for example, 0.9000000001 passes.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(0.9, Cast.CastApi.getVolume(CastManager.getInstance().getApiClient()), 1e-9);

        button.performClick();
        Dialog[] controller = new Dialog[1];
        // getLatestDialog can still return the chooser until the new dialog is up, so the
        // comparison with the chooser reference waits for a different, showing dialog.
        AppTestSupport.waitFor("the cast controller", () -> (controller[0] = ShadowDialog.getLatestDialog()) != chooser[0]
                && controller[0] != null && controller[0].isShowing());
        // android.R.id.button1 is the dialog's positive button.
        controller[0].findViewById(android.R.id.button1).performClick();
        // The play request is only looked for among the queued service intents. nextServiceRequest
        // takes every other intent it passes off the queue and drops it.
        Intent play = nextServiceRequest("action_play");
        assertEquals(NRJPlayerService.class.getName(), play.getComponent().getClassName());
        assertFalse(CastManager.getInstance().isConnected());
        // A null media field shows that the remote media was cleared along with the disconnection.
        assertNull(ReflectionHelpers.getStaticField(Cast.class, "media"));
    }

    /** Runs the main looper until the app asks a service for the action, for at most 10 s. */
    private static Intent nextServiceRequest(String action) {
        // 100 turns of 100 ms of device time make the 10 s bound; this is the device clock, so in
        // real time the loop ends quickly.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Intents with other actions are drawn off the queue here and never delivered to their
            // services.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (action.equals(next.getAction())) {
                    return next;
                }
            }
        }
        throw new AssertionError("no " + action + " request");
    }

    /**
     * The host's part: Play services publish the cast devices they find as media routes; here one
     * device, whose route extras name it as the stand-in CastDevice reads them.
     */
    private static class CastRouteProvider extends MediaRouteProvider {

        /**
         * The route id "salon" and the name "Salon" differ: the name is the text the chooser shows
         * and the one clickText matches.
         */
        CastRouteProvider(Context context) {
            super(context);
            IntentFilter remotePlayback = new IntentFilter();
            // CATEGORY_REMOTE_PLAYBACK in the control filter lets a route selector that asks for
            // remote playback match this route.
            remotePlayback.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
            Bundle extras = new Bundle();
            extras.putString("cast_device_id", "salon");
            setDescriptor(new MediaRouteProviderDescriptor.Builder()
                    .addRoute(new MediaRouteDescriptor.Builder("salon", "Salon")
                            .addControlFilter(remotePlayback)
                            .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                            .setExtras(extras)
                            .build())
                    .build());
        }

        /**
         * The returned controller overrides nothing, so it inherits RouteController's empty
         * handlers.
         */
        @Override
        public RouteController onCreateRouteController(String routeId) {
            return new RouteController() {
            };
        }
    }

}
