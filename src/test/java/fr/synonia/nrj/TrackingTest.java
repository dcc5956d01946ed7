/*
 * Starts the app twice and checks what reaches the analytics layers: hits kept by the tracker held
 * in StatsTracker's static field, the audience segments stored in Settings2, and the static url of
 * MediametrieTracker. Both static fields are read by reflection. The same hits list is read once,
 * right after the main screen opens, and searched both before and after the drawer pick. The
 * second launch must wait until CAM reports its status as "OK".
 */
package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.atinternet.tracker.Tracker;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.fragments.FrequenciesFragment;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.util.Settings2;
import redshift.service.CamHandlerService;
import redshift.tracking.MediametrieTracker;

/**
 * Screens, gestures and audio events of a start, the radio it plays and a drawer pick reach
 * the AT Internet tracker as the code computes them; the pick's audience hit brings back its
 * Audience Manager segment (1101 of stubs/api/data/segments.json); Médiamétrie is set up at the
 * second start, from the settings that CAM loaded from the server at the first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class TrackingTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void startPlayAndDrawerPickAreTracked() {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        assertTrue(main instanceof MainActivity);
        // Médiamétrie has no url at the first start.
        assertNull(ReflectionHelpers.getStaticField(MediametrieTracker.class, "url"));
        // The tracker is read from a static field, so this list belongs to the tracker that the
        // app itself writes to.
        List<String> hits = ((Tracker) ReflectionHelpers.getStaticField(
                fr.synonia.nrj.tracking.StatsTracker.class, "tracker")).getHits();
        AppTestSupport.waitFor("the premium radio playing", () -> PlaybackController.getInstance().getMedia() != null);
        // The order is fixed for the first two hits only, the opening screen and then the start
        // screen. The play hit may come at any index.
        assertTrue(hits.get(0).contains("screen name=ouverture chapter1=null chapter2=null level2=1"));
        assertTrue(hits.get(1).contains("screen name=demarrage chapter1=null chapter2=null level2=1"));
        assertTrue(hits.contains("site=1 richmedia play refresh=15 type=liveAudio name=audio::"
                + BaseApplication.getPremiumRadio().getXiti() + " duration=0"));

        AppTestSupport.openDrawerEntry(main, main.getString(R.string.drawer_item_frequencies));
        AppTestSupport.waitFor("the frequencies screen", () -> ((MainActivity) main).getSupportFragmentManager()
                .getFragments().stream().anyMatch(f -> f instanceof FrequenciesFragment));
        // indexOf needs an exact match of the whole gesture hit; -1 means it was never sent.
        int gesture = hits.indexOf("site=1 gesture touch name=frequences chapter1=menu chapter2=null level2=9");
        assertTrue(gesture >= 0);
        // The screen hit is searched only after the gesture, so a frequencies screen hit sent
        // before the pick does not count.
        assertTrue(hits.subList(gesture + 1, hits.size()).stream()
                .anyMatch(hit -> hit.contains("screen name=frequences chapter1=null chapter2=null level2=7")));
        AppTestSupport.waitFor("the audience segment of the frequencies pick", () -> {
            Map<String, String> segments = Settings2.getInstance(main).getSegments();
            // The "aam" value is stripped of "segs=" and split on commas; for example
            // "segs=12,1101" gives ["12", "1101"], which contains "1101".
            return segments != null && segments.containsKey("aam")
                    && Arrays.asList(segments.get("aam").replace("segs=", "").split(",")).contains("1101");
        });

        // The second launch starts only once CAM's status is "OK".
        AppTestSupport.waitFor("CAM's settings", () -> "OK".equals(CamHandlerService.getInstance(main).getStatus()));
        AppTestSupport.launch();
        assertTrue(AppTestSupport.startNext() instanceof MainActivity);
        // After the second start, the url is the test server's base url followed by
        // "/mediametrie".
        assertEquals(AppTestSupport.BASE_URL + "/mediametrie", ReflectionHelpers.getStaticField(MediametrieTracker.class, "url"));
    }

}
