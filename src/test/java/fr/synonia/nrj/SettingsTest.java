/*
 * Drives the settings screen under Robolectric, opened from the main screen's drawer. The first
 * test runs on a simulated wifi connection and checks the version label. It turns the tips switch
 * off, picks the second listening quality and checks that the premium radio's first stream becomes
 * HD, cancels the Facebook login, opens the legal page, and finally checks that the alarm screen
 * shows no tip. The second test completes the Facebook login, skips to the next radio and waits
 * until the server has recorded a music.listens share of that radio's current song. The cached
 * Settings2 instance is dropped before each test.
 */
package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.activities.InformationsActivity;
import fr.synonia.nrj.activities.SettingsListeningQualityActivity;
import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.PlayingItem;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.services.player.MetadatasService;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.util.RadioStreamFactory;
import fr.synonia.nrj.util.Settings2;

/**
 * The settings screen's tips switch, listening quality, Facebook share switch, legal page
 * and version label.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class SettingsTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Before
    public void freshSettings() {
        // Setting the static field to null means no test starts with the Settings2 object a
        // previous test left behind in this JVM.
        ReflectionHelpers.setStaticField(Settings2.class, "instance", null);
    }

    @Test
    public void tipsQualityFacebookLegalPageAndVersion() {
        // The network is set up before the launch, so the app sees wifi as the active connection
        // from its first start.
        onWifi();
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        AppTestSupport.openDrawerEntry(main, main.getString(R.string.drawer_item_settings));
        TextView version = (TextView) LoginTest.waitForView(main, R.id.versionNumberValue);
        assertEquals("Version 4.4.8", version.getText().toString());

        SwitchCompat tips = (SwitchCompat) main.findViewById(R.id.settingShowTipsSwitch);
        assertTrue(tips.isChecked()); // on from the first start
        // Turning tips off here is what the assertion at the end of the test checks on the alarm
        // screen.
        tips.performClick();

        main.findViewById(R.id.settingQuality).performClick();
        Activity quality = AppTestSupport.startNext();
        assertTrue(quality instanceof SettingsListeningQualityActivity);
        assertTrue(((RadioButton) quality.findViewById(R.id.radio1)).isChecked());
        // By default the first quality option is selected and the first stream is not HD; clicking
        // the second row flips both, with no restart of the radio in between.
        assertFalse(firstStream().isHD());
        quality.findViewById(R.id.clickableLayout2).performClick();
        assertFalse(((RadioButton) quality.findViewById(R.id.radio1)).isChecked());
        assertTrue(firstStream().isHD());

        SwitchCompat facebook = (SwitchCompat) main.findViewById(R.id.settingsFacebookSwitch);
        facebook.performClick();
        // Switching Facebook on starts the Facebook login activity for a result, and the switch
        // waits for that result.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
        // A cancelled result with no data stands for the user backing out; after the idle lets the
        // callback run, the switch must be off again.
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        AppTestSupport.idle();
        assertFalse(facebook.isChecked());

        main.findViewById(R.id.settingInfoTitle).performClick();
        Activity legal = AppTestSupport.startNext();
        assertTrue(legal instanceof InformationsActivity);
        WebView page = (WebView) legal.findViewById(R.id.informationsWebview);
        // The shadow records the URL handed to the WebView, so the legal page is checked by its
        // address under the server's files path.
        assertEquals(AppTestSupport.BASE_URL + "/files/page/legals.html", shadowOf(page).getLastLoadedUrl());

        // Tips off: the alarm screen opens without its tip.
        AppTestSupport.openDrawerEntry(main, main.getString(R.string.drawer_item_alarm));
        // GONE rather than hidden behind other views, because the tips switch was turned off
        // earlier in this test.
        assertEquals(View.GONE, main.findViewById(R.id.tipsOverlay).getVisibility());
    }

    @Test
    public void facebookShareSwitchOnSharesTheNextSong() {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        // The next button needs a radio already playing to move on from.
        AppTestSupport.waitFor("the premium radio playing", () -> PlaybackTest.isPlaying(PlaybackTest.player()));
        AppTestSupport.openDrawerEntry(main, main.getString(R.string.drawer_item_settings));
        SwitchCompat facebook = (SwitchCompat) LoginTest.waitForView(main, R.id.settingsFacebookSwitch);
        facebook.performClick();
        // Both the switch and Settings2's Facebook flag are checked only after this answer and an
        // idle.
        FacebookHost.answerLogin(main);
        AppTestSupport.idle();
        assertTrue(facebook.isChecked());
        assertTrue(Settings2.getInstance(main).isFacebook());

        main.findViewById(R.id.next).performClick();
        // The expected hit is rebuilt on every poll from whatever radio plays now and its
        // playlist's current song, so a radio with id 5 and song sg 42 expects BASE_URL +
        // "/hit/5/42"; with no song yet, the URL ends in "/".
        AppTestSupport.waitFor("the next radio's song shared", () -> {
            WebRadios radio = (WebRadios) PlaybackController.getInstance().getMedia();
            Metadata song = MetadatasService.getPlaylist(radio.getRadioId()).getCurrentMetadata();
            String hit = AppTestSupport.BASE_URL + "/hit/" + radio.getRadioId() + "/" + (song == null ? "" : song.getSg());
            // Action, hit and user must all match within one recorded share.
            return support.server.graphActions().stream().anyMatch(share -> "music.listens".equals(share.get("action"))
                    && hit.equals(share.get("hit")) && "100004217".equals(share.get("user")));
        });
    }

    /**
     * The items are built again on each call, so the result follows the quality setting chosen at
     * that moment.
     */
    private static PlayingItem firstStream() {
        return RadioStreamFactory.buildPlayingItems(BaseApplication.getPremiumRadio(), 0).get(0);
    }

    /**
     * The same connected wifi NetworkInfo is installed both as the wifi entry and as the active
     * network of the shadow ConnectivityManager.
     */
    private static void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
    }
}
