/*
 * Tests playback end to end with the real controller and player service, observing the device's
 * MediaPlayer through its Robolectric shadow. Before each test, freshPlayer swaps in a new
 * PlaybackController and clears the Settings2 singleton. The player helper reaches the running
 * NRJPlayerService through AppTestSupport's SERVICES map, then walks its engine fields by
 * reflection down to the MediaPlayer. Tests drive playback from the notification's actions, the
 * main screen's buttons, shadow error callbacks, connectivity broadcasts, headset keys, a car
 * media browser and seek bar touches. They judge the outcome from the shadow's state and data
 * source and the controller's state.
 */
package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.models.Podcast;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.services.player.NRJPlayerService;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.util.Settings2;

/**
 * Playback through the app's chain, PlaybackController, NRJPlayerService and its media
 * session, LocalPlayback and its engines, on the device's MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class PlaybackTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    /**
     * The app's player and settings singletons as a new process has them: the tests of this class
     * share one JVM, and each test's application has a new bus and new preferences.
     */
    @Before
    public void freshPlayer() {
        // Cleared so the next getInstance builds settings on this test's application and
        // preferences.
        ReflectionHelpers.setStaticField(Settings2.class, "instance", null);
        // Built by reflection through the class's no-argument constructor, so no state carries
        // over from a previous test in this JVM.
        ReflectionHelpers.setStaticField(PlaybackController.class, "instance",
                ReflectionHelpers.callConstructor(PlaybackController.class));
        // init must follow the swap so the new controller is bound to the current application
        // before the app launches.
        PlaybackController.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void radioPlaysWithNotificationControlsAndSkipsOverTheRadioList() {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        AppTestSupport.waitFor("the premium radio playing", () -> isPlaying(player()));
        WebRadios radio = (WebRadios) PlaybackController.getInstance().getMedia();
        assertEquals(BaseApplication.getPremiumRadio().getRadioId(), radio.getRadioId());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, PlaybackController.getInstance().getState());
        // Both URLs are compared without their query strings, since the player may be given extra
        // parameters.
        assertEquals(path(PlaybackController.getInstance().getCurrentItem().getUrl()), path(dataSource(player())));

        AppTestSupport.waitFor("the media notification", () -> notification() != null);
        // The notification has three actions; the test uses index 1 to toggle play and pause, and
        // index 2 to skip.
        assertEquals(3, notification().actions.length);
        assertEquals(radio.getName(), notification().extras.getString(Notification.EXTRA_TITLE));

        // Sent twice: the first toggle pauses, the second resumes the same radio.
        send(notification().actions[1].actionIntent);
        AppTestSupport.waitFor("paused from the notification",
                () -> PlaybackController.getInstance().getState() == PlaybackStateCompat.STATE_PAUSED && !isPlaying(player()));
        send(notification().actions[1].actionIntent);
        AppTestSupport.waitFor("playing again from the notification", () -> isPlaying(player()));

        List<WebRadios> radios = BaseApplication.getWebRadioList();
        int index = radios.indexOf(radio);
        send(notification().actions[2].actionIntent);
        // The next radio is the following index with wrap-around, e.g. index 4 of 5 gives (4 + 1)
        // % 5 = 0.
        AppTestSupport.waitFor("the next radio playing", () -> isPlaying(player()) && playing() == radios.get((index + 1) % radios.size()));
        // Two previous clicks from index + 1 land on index - 1. Adding size keeps the dividend
        // non-negative, since Java's % keeps the sign: index 0 of 5 gives (0 - 1 + 5) % 5 = 4.
        main.findViewById(R.id.previous).performClick();
        main.findViewById(R.id.previous).performClick();
        AppTestSupport.waitFor("the previous radio, wrapping", () -> isPlaying(player())
                && playing() == radios.get((index - 1 + radios.size()) % radios.size()));

        // While playing, the notification is ongoing and cannot be swiped away.
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        send(notification().actions[1].actionIntent);
        AppTestSupport.waitFor("paused, a notification that can be swiped away", () -> !isPlaying(player())
                && (notification().flags & Notification.FLAG_ONGOING_EVENT) == 0);
        // Sending the delete intent stands for the user swiping the paused notification away,
        // which must stop playback and remove it.
        send(notification().deleteIntent);
        AppTestSupport.waitFor("stopped, no notification", () -> notification() == null
                && PlaybackController.getInstance().getState() == PlaybackStateCompat.STATE_STOPPED);
    }

    /**
     * A stream that times out (extra -110) moves to the radio's next stream of RadioStreamFactory;
     * past its last stream a radio gives way to the premium radio, and the premium radio stops
     * until the device, offline, is on a network again. Another error is retried on the same
     * stream 10 s later.
     */
    @Test
    public void streamErrorsMoveToTheNextStreamThenToThePremiumRadio() {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        AppTestSupport.waitFor("the premium radio playing", () -> isPlaying(player()));
        WebRadios premium = playing();
        // The premium radio starts on its 64k AAC stream.
        assertEquals(premium.getUrl64kAac(), path(dataSource(player())));

        // An extra other than the timeout leads to a retry on the same stream, not a move to the
        // next one.
        shadowOf(player()).invokeErrorListener(1, -1004);
        AppTestSupport.waitFor("the same stream again after 10 s", () -> isPlaying(player()));
        assertEquals(premium.getUrl64kAac(), path(dataSource(player())));

        // A timeout moves on to the radio's 128k MP3 stream.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_TIMED_OUT);
        AppTestSupport.waitFor("the next stream", () -> isPlaying(player())
                && premium.getUrl128kMp3().equals(path(dataSource(player()))));
        // A timeout on the premium radio's last stream stops it rather than moving to another
        // radio.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_TIMED_OUT);
        AppTestSupport.waitFor("the premium radio stopped", () -> !isPlaying(player())
                && PlaybackController.getInstance().getState() == PlaybackStateCompat.STATE_STOPPED);
        // The device goes offline first, then comes back on Wi-Fi, so the app sees a return to a
        // network and restarts the premium radio.
        network(null);
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));
        AppTestSupport.waitFor("the premium radio again on Wi-Fi", () -> isPlaying(player()) && playing() == premium);

        main.findViewById(R.id.next).performClick();
        AppTestSupport.waitFor("the next radio playing", () -> isPlaying(player()) && playing() != premium);
        WebRadios radio = playing();
        assertEquals(radio.getUrl64kAac(), path(dataSource(player())));
        // Another radio follows the same stream order, but a timeout past its last stream hands
        // over to the premium radio instead of stopping.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_TIMED_OUT);
        AppTestSupport.waitFor("its next stream", () -> isPlaying(player())
                && radio.getUrl128kMp3().equals(path(dataSource(player()))));
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_TIMED_OUT);
        AppTestSupport.waitFor("the premium radio instead", () -> isPlaying(player()) && playing() == premium);
    }

    /**
     * Leaving the app (back, then confirm) within 10 s of a stream error stops the radio for good:
     * the retry that the error scheduled does not start it again.
     */
    @Test
    public void exitAfterAStreamErrorDoesNotPlayAgain() {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        AppTestSupport.waitFor("the premium radio playing", () -> isPlaying(player()));
        // The error schedules a retry; exiting right after must cancel it.
        shadowOf(player()).invokeErrorListener(1, -1004);
        main.onBackPressed();
        AccountTest.dialog(main.getString(R.string.exit_title)).getActionButton(DialogAction.POSITIVE).performClick();
        AppTestSupport.idle();
        // Confirming the exit makes the player service stop itself.
        assertTrue(shadowOf(service()).isStoppedBySelf());
        service().onDestroy(); // as the system does with a service that stopped itself, bound by none

        // Waits 15 s of uptime, past the 10 s retry delay, so the cancelled retry would have
        // started the player by then.
        long end = SystemClock.uptimeMillis() + 15_000;
        AppTestSupport.waitFor("15 s after the exit", () -> SystemClock.uptimeMillis() > end);
        assertFalse(isPlaying(player()));
    }

    /**
     * From a car: the car projection app's media browser connects to the player service, lists
     * the radios under the root and plays one by id and one by voice search. Besides the app and
     * the system, only the listed media browsers may browse, from the uid that owns their package.
     */
    @Test
    public void carBrowsesTheRadiosAndPlaysByIdAndBySearch() throws Exception {
        AppTestSupport.launch();
        AppTestSupport.startNext();
        AppTestSupport.waitFor("the premium radio playing", () -> isPlaying(player()));
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, NRJPlayerService.class);
        // bindService for this component returns the running service's browser binder, so the
        // browser connects to the service the app started.
        shadowOf(app).setComponentNameAndServiceForBindService(component,
                service().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(component)));
        // A uid one above the app's own, so the car app's calls are told apart from the app's.
        int car = Process.myUid() + 1;
        String gearhead = "com.google.android.projection.gearhead";
        PackageInfo carApp = new PackageInfo();
        carApp.packageName = gearhead;
        carApp.applicationInfo = new ApplicationInfo();
        carApp.applicationInfo.packageName = gearhead;
        carApp.applicationInfo.uid = car;
        shadowOf(app.getPackageManager()).installPackage(carApp);
        ShadowBinder.setCallingUid(car); // the car's calls to the service come from its uid

        // A context of the car app's package makes the browser connect under that package name.
        MediaBrowserCompat browser = new MediaBrowserCompat(app.createPackageContext(gearhead, 0), component,
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        AppTestSupport.waitFor("the browser connected", browser::isConnected);
        assertEquals("__ROOT__", browser.getRoot());
        List<List<MediaBrowserCompat.MediaItem>> loaded = new ArrayList<>();
        // The callback only stores each list of children, which the wait below polls for.
        browser.subscribe(browser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                loaded.add(children);
            }
        });
        AppTestSupport.waitFor("the radios under the root", () -> !loaded.isEmpty());
        List<WebRadios> radios = BaseApplication.getWebRadioList();
        List<MediaBrowserCompat.MediaItem> items = loaded.get(0);
        assertEquals(radios.size(), items.size());
        // The third radio's title and playability show that the items follow the app's radio
        // order.
        assertEquals(radios.get(2).getName(), items.get(2).getDescription().getTitle().toString());
        assertTrue(items.get(2).isPlayable());

        MediaControllerCompat controller = new MediaControllerCompat(app, browser.getSessionToken());
        controller.getTransportControls().playFromMediaId(items.get(2).getMediaId(), null);
        AppTestSupport.waitFor("the chosen radio playing", () -> isPlaying(player()) && playing() == radios.get(2));
        // The query is the radio's name lower-cased, so the search must not depend on case to find
        // it.
        controller.getTransportControls().playFromSearch(radios.get(1).getName().toLowerCase(), null);
        AppTestSupport.waitFor("the radio found by voice", () -> isPlaying(player()) && playing() == radios.get(1));

        // A uid that owns only an unlisted package gets no root.
        shadowOf(app.getPackageManager()).setPackagesForUid(car + 1, "com.example.car");
        assertNull(service().onGetRoot("com.example.car", car + 1, null));
        // The car app's name claimed from a uid that does not own it also gets no root.
        assertNull(service().onGetRoot(gearhead, car + 1, null));
        // The system uid gets the root even under the package name "android".
        assertEquals("__ROOT__", service().onGetRoot("android", Process.SYSTEM_UID, null).getRootId());
    }

    /** From a headset: its buttons pause, resume and skip the radio. */
    @Test
    public void headsetButtonsPauseResumeAndSkip() {
        AppTestSupport.launch();
        AppTestSupport.startNext();
        AppTestSupport.waitFor("the premium radio playing", () -> isPlaying(player()));
        WebRadios radio = playing();
        MediaSessionHost.pressMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        AppTestSupport.waitFor("paused", () -> !isPlaying(player())
                && PlaybackController.getInstance().getState() == PlaybackStateCompat.STATE_PAUSED);
        // The play/pause key resumes a paused radio, and the same radio must play again.
        MediaSessionHost.pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        AppTestSupport.waitFor("playing again", () -> isPlaying(player()) && playing() == radio);
        MediaSessionHost.pressMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        AppTestSupport.waitFor("the next radio playing", () -> isPlaying(player()) && playing() != radio);
    }

    /**
     * On demand: a podcast episode seeks from the seek bar of the phone's listening page (none
     * for a radio), pauses and resumes where it was paused; at its end it stops and is marked read.
     */
    @Test
    public void podcastSeeksPausesAndResumesWhereItWas() {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        AppTestSupport.waitFor("the premium radio playing", () -> isPlaying(player()));
        AppTestSupport.waitFor("its row on the listening page", () -> main.findViewById(R.id.seekToolbar) != null);
        // The seek toolbar exists but is hidden while a radio plays.
        assertEquals(View.GONE, main.findViewById(R.id.seekToolbar).getVisibility());
        AppTestSupport.openDrawerEntry(main, main.getString(R.string.drawer_item_podcast));
        AppTestSupport.waitFor("the podcasts of the server", () -> main.findViewById(R.id.podcastsGridView) != null
                && ((GridView) main.findViewById(R.id.podcastsGridView)).getCount() > 0);
        Podcast podcast = (Podcast) ((GridView) main.findViewById(R.id.podcastsGridView)).getItemAtPosition(0);
        PodcastEpisode episode = podcast.getEpisodes().get(1);
        // The episode is linked back to its podcast before it is handed to the controller.
        episode.setPodcast(podcast);

        PlaybackController.getInstance().play(episode);
        // The episode's URL is compared whole, unlike the radio streams, which are compared
        // without their query.
        AppTestSupport.waitFor("the episode playing", () -> isPlaying(player()) && episode.getUrl().equals(dataSource(player())));
        AppTestSupport.openDrawerEntry(main, main.getString(R.string.drawer_item_listening));
        AppTestSupport.waitFor("the listening page", () -> main.findViewById(R.id.seekBar) != null);
        SeekBar bar = main.findViewById(R.id.seekBar);
        TextView elapsed = main.findViewById(R.id.elapsedTimeTextView);
        TextView remaining = main.findViewById(R.id.remainingTimeTextView);
        // The times start near 00:0x elapsed and -09:5x remaining, so the episode lasts about ten
        // minutes. The bar must also have a width before it can be dragged.
        AppTestSupport.waitFor("its seek bar and times", () -> bar.isShown() && bar.getWidth() > 0
                && elapsed.getText().toString().startsWith("00:0") && remaining.getText().toString().startsWith("-09:5"));
        drag(bar, 0.25f);
        // A quarter of about ten minutes is 150 000 ms; the check at 145 000 leaves room for
        // rounding in the seek.
        AppTestSupport.waitFor("the episode at 2 min 30", () -> isPlaying(player()) && player().getCurrentPosition() >= 145_000
                && elapsed.getText().toString().startsWith("02:") && remaining.getText().toString().startsWith("-07:"));
        PlaybackController.getInstance().pause();
        AppTestSupport.waitFor("the episode paused", () -> !isPlaying(player())
                && PlaybackController.getInstance().getState() == PlaybackStateCompat.STATE_PAUSED);
        int position = player().getCurrentPosition();
        PlaybackController.getInstance().resume();
        AppTestSupport.waitFor("the episode playing again", () -> isPlaying(player()));
        // Resuming must not go back, so the position is at least where the pause left it.
        assertTrue(player().getCurrentPosition() >= position);

        // A seek to just before the end lets the episode reach its end.
        PlaybackController.getInstance().seekTo(599_000);
        AppTestSupport.waitFor("the episode ended, stopped and marked read", () -> !isPlaying(player())
                && PlaybackController.getInstance().getState() == PlaybackStateCompat.STATE_STOPPED
                && Settings2.getInstance(RuntimeEnvironment.getApplication()).isEpisodeRead(episode));
        // Once stopped at the end, the controller's position goes back to 0.
        assertEquals(0, PlaybackController.getInstance().getPosition());
    }

    /** Drags the seek bar's thumb from its start to that share of its track and lets it go. */
    private static void drag(SeekBar bar, float share) {
        float y = bar.getHeight() / 2f;
        // The touch point lies along the track between the paddings, e.g. width 400, paddings 20
        // and share 0.25 give 20 + 0.25 * 360 = 110.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        // Down at the track's start, a move to the target and up there, all with the same event
        // time, make one drag gesture.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static WebRadios playing() {
        return (WebRadios) PlaybackController.getInstance().getMedia();
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 512, or null while none is shown.
        return shadowOf(manager).getNotification(512);
    }

    /** The device's active network changes, and the system says so. */
    private static void network(NetworkInfo active) {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the active network first, then broadcasts the change so the app's receivers read
        // the new state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the queued work so receivers have handled the change before the caller checks
        // anything.
        AppTestSupport.idle();
    }

    private static void send(PendingIntent intent) {
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled pending intent fails the test, without the test methods having to
            // declare the checked exception.
            throw new AssertionError(e);
        }
    }

    /** The player service that the app started, as the device runs it. */
    static NRJPlayerService service() {
        // AppTestSupport keeps the controller of each service it has started, keyed by class; an
        // absent entry means the service is not running.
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
        // The service's playbackEngine field holds an engine whose player field wraps the
        // MediaPlayer; that wrapper is null while no engine player exists.
        Object engine = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "playbackEngine"), "player");
        return engine == null ? null : ReflectionHelpers.getField(engine, "player");
    }

    static boolean isPlaying(MediaPlayer player) {
        // Only the shadow's STARTED state counts as playing; a null, paused, prepared or stopped
        // player reads false.
        return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
    }

    static String path(String url) {
        // The "?" is escaped because split takes a regex. A URL with no query comes back whole,
        // e.g. "a/b?x=1" gives "a/b".
        return url.split("\\?")[0];
    }

    static String dataSource(MediaPlayer player) {
        // The shadow's data source object keeps the URL string in its dataSource field, which is
        // read by reflection.
        return ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource");
    }
}
