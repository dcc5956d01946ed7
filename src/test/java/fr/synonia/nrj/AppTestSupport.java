package fr.synonia.nrj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import api.ApiServer;
import fr.redshift.nrjmaurice.R;

/**
 * The host's part for the app's Robolectric tests, as a JUnit rule: starts the API stand-in server
 * (stopped after the test), routes Facebook's Graph host to it (FacebookHost), lets the device's
 * MediaPlayer play the server's sound files and local files, grants the permissions the manifest
 * asks for, and runs the main looper while background HTTP answers.
 */
public class AppTestSupport extends ExternalResource {

    /** The loopback port that R.string.mts_base_url names. */
    public static final int PORT = 18080;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;

    public ApiServer server;

    private static final Map<Class<?>, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static int startId;
    private static final List<Intent> BOUND = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        SERVICES.clear();
        BOUND.clear();
        MediaSessionHost.Session.reset(); // the sessions of an earlier test's services are gone
        server = ApiServer.start(PORT);
        FacebookHost.routeGraph();
        ShadowMediaPlayer.setMediaInfoProvider(AppTestSupport::mediaInfo);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** A ten-minute sound for the server's .mp3 files and for existing local files, none else. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String uri = ReflectionHelpers.getField(source, "dataSource");
        String path = uri.split("\\?")[0];
        boolean served = path.startsWith(BASE_URL + "/files/") && path.endsWith(".mp3");
        return served || new File(path.replace("file://", "")).isFile()
                ? new ShadowMediaPlayer.MediaInfo(600_000, 0) : null;
    }

    /** Gives the device a last known location (network provider). */
    public static void setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** Runs the tasks due on the main looper and the services the app starts meanwhile. */
    public static void idle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (runStartedServices());
    }

    /**
     * Delivers the intents of startService and bindService (Robolectric queues both as started) to
     * their services, as the system does: one instance per service class, created at its first
     * start or bind; a bind goes to onBind. Intents naming no component of the app are dropped.
     */
    private static boolean runStartedServices() {
        boolean ran = false;
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            boolean bound = BOUND.remove(intent);
            if (intent.getComponent() == null) {
                continue; // no such service on the device
            }
            Class<? extends Service> type = classOf(intent).asSubclass(Service.class);
            ServiceController<? extends Service> service = SERVICES.get(type);
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                SERVICES.put(type, service = Robolectric.buildService(type, intent).create());
            }
            if (bound) {
                service.withIntent(intent).bind();
            } else {
                service.withIntent(intent).startCommand(0, ++startId);
            }
            ran = true;
        }
        return ran;
    }

    /**
     * The system's side of bindService (registered in robolectric.properties): notes the intents
     * bound with, so that runStartedServices hands them to onBind.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ServiceBinding extends ShadowContextImpl {

        @Implementation
        @Override
        protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
            BOUND.add(service);
            return super.bindService(service, connection, flags);
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most 30 s: between checks it sleeps
     * 10 ms for background work (HTTP) and lets the device's clock run 100 ms (timers, animations).
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            idle();
        }
    }

    /** Starts the app's launcher activity, as the home screen does. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Waits for the next activity that the app starts, and starts it. */
    public static Activity startNext() {
        Intent[] next = new Intent[1];
        waitFor("an activity to start", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    private static Activity start(Intent intent) {
        return Robolectric.buildActivity(classOf(intent).asSubclass(Activity.class), intent).setup().get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the TextViews shown on screen in the activity's window, in view tree order. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts of the TextViews shown on screen under the view, in view tree order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && onScreen(view) && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** The TextView shown on screen under the view with this text, first in view tree order, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && onScreen(root) && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the text once the activity's window shows it: see clickText(View, String). */
    public static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /**
     * Taps the text once it shows under the view (a window, a page, a list): the tap goes to the
     * text, to its nearest clickable parent, or to the row of the list that holds it. Then runs the
     * app in turn (idleInTurn).
     */
    public static void clickText(View root, String text) {
        waitFor("\"" + text + "\" on screen", () -> find(root, text) != null);
        View view = find(root, text);
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idleInTurn();
    }

    /**
     * Opens the main screen's drawer and taps its entry showing the label, once the start's loads
     * (layout, live video) have built the whole menu, as the drawer goes by the entry's index.
     */
    public static void openDrawerEntry(Activity main, String label) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        waitFor("the drawer entry " + label, () -> BaseApplication.getLiveVideo() != null
                && visibleTexts(main).containsAll(List.of(label, BaseApplication.getLiveVideo().getName())));
        clickText(main.findViewById(R.id.listview), label);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the drawer tells the screen 200 ms later
        idle();
    }

    /**
     * Like idle(), but runs the main looper's due tasks one at a time and delivers the services
     * each task starts before the next task, as the system queues a service start behind the
     * tasks already waiting, not behind all that they post later.
     */
    public static void idleInTurn() {
        do {
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                runStartedServices();
            }
        } while (runStartedServices());
    }
}
