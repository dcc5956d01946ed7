/*
 * Checks the live page opened from the drawer. It shows the live's claim and title, hides the
 * reminder layout, and its play button starts the video activity with the stream's address and ad
 * zones. The preroll zone comes from the stored sticky tags, and the midroll and postroll zones
 * are "-1".
 */
package fr.synonia.nrj.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valbedex.arnage.VideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.AppTestSupport;
import fr.synonia.nrj.activities.MainActivity;

/**
 * The live page from the drawer, its video, the promo banner and the live alarms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class LiveTest {

    /**
     * Each test gets its own app setup through this rule.
     */
    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void drawerOpensTheLiveAndItsPlayButtonStartsTheVideoWithThePreroll() {
        // The sticky tags are stored before launch and give a preroll per device kind; on this
        // phone-sized screen the smartphone one, "4101", is expected.
        RuntimeEnvironment.getApplication().getSharedPreferences("cam_settings", Context.MODE_PRIVATE).edit()
                .putString("sticky_tags", "{\"smartphone\":{\"preroll\":\"4101\"},\"tablet\":{\"preroll\":\"4102\"}}")
                .commit();
        AppTestSupport.launch();
        MainActivity main = (MainActivity) AppTestSupport.startNext();
        // The drawer entry is labelled with the live's name.
        AppTestSupport.openDrawerEntry(main, "Le Live");
        AppTestSupport.waitFor("the live's claim", () -> AppTestSupport.visibleTexts(main).contains("En direct du studio"));
        assertEquals("Le Live", main.getSupportActionBar().getTitle().toString());
        // The live is on, so the page hides the reminder layout.
        assertEquals(View.GONE, main.findViewById(R.id.liveReminderLayout).getVisibility());

        main.findViewById(R.id.livePlay).performClick();
        Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The stream's address is built on the test server's base URL.
        assertEquals(AppTestSupport.BASE_URL + "/files/video/sound.mp3", video.getStringExtra("videoURL"));
        assertEquals("4101", video.getStringExtra("ads/zones/preroll"));
        // The tags define no midroll or postroll, and both zones are passed as "-1".
        assertEquals("-1", video.getStringExtra("ads/zones/midroll"));
        assertEquals("-1", video.getStringExtra("ads/zones/postroll"));
    }

}
