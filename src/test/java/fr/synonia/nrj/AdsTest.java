/*
 * Drives one Robolectric scenario through the app's ads. It launches the launcher activity and
 * waits on the splash until an interstitial view and a visible "Publicité" text appear, then
 * requires the main screen to start at least 7.5 s later on the device clock. From the main screen
 * it taps the live card, waits until the video screen's VideoView has been started with the live
 * video's URL, backs out, and opens the mixtapes drawer entry to find a banner view. The rule runs
 * the looper and the activity starts throughout, and the nested shadow lets the library's classes
 * load from a jar.
 */
package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechInterstitialView;
import com.valbedex.arnage.VideoActivity;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

import dalvik.system.BaseDexClassLoader;
import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.activities.SplashActivity;

/**
 * The splash shows the interstitial for its time, the live card opens the video screen whose
 * ad core, loaded from the library file in assets, hands on to the live video, and the mixtapes
 * screen shows its banner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp", shadows = AdsTest.ShadowBaseDexClassLoader.class)
public class AdsTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void splashInterstitialThenLiveVideoThroughTheAdCore() {
        Activity splash = AppTestSupport.launch();
        assertTrue(splash instanceof SplashActivity);
        // Both checks are needed: the view can exist in the tree without being on screen, while
        // the label check requires a TextView with that text that is actually visible.
        AppTestSupport.waitFor("the interstitial", () -> find(splash.getWindow().getDecorView(), AdtechInterstitialView.class) != null
                && AppTestSupport.visibleTexts(splash).contains("Publicité"));
        // Taken from the device's uptime clock, which Robolectric moves only through idleFor, so
        // the gap measures simulated time rather than wall time.
        long shown = SystemClock.uptimeMillis();
        Activity main = AppTestSupport.startNext();
        assertTrue(main instanceof MainActivity);
        // For example, if the interstitial is seen at uptime 1,000 ms and the main screen starts
        // at 8,600 ms, the gap of 7,600 passes, while a start at 8,000 would fail.
        assertTrue(SystemClock.uptimeMillis() - shown >= 7_500);

        AppTestSupport.waitFor("the live card", () -> main.findViewById(R.id.liveCardView) != null
                && main.findViewById(R.id.liveCardView).isShown());
        // The click only queues the activity intent with Robolectric; startNext picks it up and
        // builds the activity.
        main.findViewById(R.id.liveCardView).performClick();
        Activity video = AppTestSupport.startNext();
        assertTrue(video instanceof VideoActivity);
        // ShadowVideoView.START records that start() was called; the shadow plays no media, so
        // this state is the only sign that the video is playing.
        AppTestSupport.waitFor("the live video playing", () -> {
            VideoView player = find(video.getWindow().getDecorView(), VideoView.class);
            return player != null && player.isShown()
                    && shadowOf(player).getCurrentVideoState() == ShadowVideoView.START;
        });
        VideoView player = find(video.getWindow().getDecorView(), VideoView.class);
        // getVideoURIString gives the last URI set on the player, so this checks that the video
        // playing in the end is the live stream.
        assertEquals(BaseApplication.getLiveVideo().getUrlString(), shadowOf(player).getVideoURIString());

        // The video screen must finish on back; the test then goes on with the main activity
        // object it already holds.
        video.onBackPressed();
        assertTrue(video.isFinishing());
        AppTestSupport.openDrawerEntry(main, main.getString(R.string.drawer_item_mixtapes));
        AppTestSupport.waitFor("the mixtapes banner", () -> {
            View banner = main.findViewById(R.id.banner);
            // The banner container alone is not enough: an ad view must sit somewhere under it,
            // and the label must be visible anywhere in the main window.
            return banner != null && find(banner, AdtechBannerView.class) != null
                    && AppTestSupport.visibleTexts(main).contains("Publicité");
        });
    }

    /**
     * Depth-first search in pre-order: it returns the view itself if it has the type, otherwise
     * the first match among the children in index order, or null. The root counts too, so passing
     * an ad view returns that view.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // A leaf that does not match ends its branch with null.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The host's part: the device's dex loader, which Robolectric can't run, loads the classes of
     * the library file (a jar here) child-first, beside the framework.
     */
    @Implements(BaseDexClassLoader.class)
    public static class ShadowBaseDexClassLoader {

        /**
         * Each shadowed loader gets its own jar loader, made in the constructor shadow; every
         * findClass call on this instance goes through it.
         */
        private ClassLoader jar;

        /**
         * Robolectric runs __constructor__ in place of the real constructor, so the parameters
         * must match a BaseDexClassLoader constructor. Only dexPath is used: the parent passed in
         * is ignored, and the test class's loader becomes the parent.
         */
        @Implementation
        protected void __constructor__(String dexPath, String librarySearchPath, ClassLoader parent,
                ClassLoader[] sharedLibraryLoaders, ClassLoader[] sharedLibraryLoadersAfter, boolean isTrusted)
                throws MalformedURLException {
            // File.toURI().toURL() gives a file: URL, which URLClassLoader opens as a jar.
            jar = new URLClassLoader(new URL[] {new File(dexPath).toURI().toURL()}, AdsTest.class.getClassLoader()) {
                @Override
                protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    // The per-name lock together with findLoadedClass keeps a second request for
                    // the same name from defining the class twice, which would throw LinkageError.
                    synchronized (getClassLoadingLock(name)) {
                        Class<?> loaded = findLoadedClass(name);
                        if (loaded == null) {
                            try {
                                loaded = findClass(name);
                            } catch (ClassNotFoundException e) {
                                loaded = super.loadClass(name, resolve);
                            }
                        }
                        return loaded;
                    }
                }
            };
        }

        /**
         * ClassLoader.loadClass calls findClass once the parent fails. Calling jar.loadClass, not
         * findClass, reuses the cache and the fallback above.
         */
        @Implementation
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            return jar.loadClass(name);
        }
    }
}
