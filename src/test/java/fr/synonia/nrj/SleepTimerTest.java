/*
 * Drives the sleep timer page under Robolectric while the premium radio plays. The test listens to
 * the app's Otto bus and collects each countdown tick. It sets a two-minute timer and moves the
 * main looper's clock 60 seconds, checking the last tick, the playing radio and the dial text. It
 * then moves the clock another 61 seconds and checks that the count reached zero and the radio
 * stopped. Then it starts the next radio, sets a one-minute timer, cancels it through its confirm
 * dialog and moves the clock past that minute to show the radio still plays.
 */
package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.models.events.CountDownTimerTickEvent;
import fr.synonia.nrj.timer.PlaybackController;

/**
 * The sleep timer set from its page counts down and stops the radio at zero; cancelled, it
 * lets the radio play on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class SleepTimerTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    /**
     * Filled by onTick as the bus delivers ticks; the assertions read only the last entry.
     */
    private final List<CountDownTimerTickEvent> ticks = new ArrayList<>();

    @Subscribe
    public void onTick(CountDownTimerTickEvent event) {
        ticks.add(event);
    }

    @Test
    public void sleepTimerCountsDownAndStopsTheRadioAndCancelLetsItPlay() {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        AppTestSupport.waitFor("the premium radio playing", () -> PlaybackTest.isPlaying(PlaybackTest.player()));
        // Registering once the radio plays and before any timer is set means every tick of both
        // timers lands in the list.
        BaseApplication.getBus().register(this);

        AppTestSupport.openDrawerEntry(main, main.getString(R.string.drawer_item_alarm));
        AppTestSupport.clickText(main, main.getString(R.string.sleep_tab_title));

        // With no timer running, this view opens a time picker; the later click, made while a
        // timer runs, brings up a confirm dialog instead.
        main.findViewById(R.id.clickableView).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 0, minute 2 gives 120 000 ms, which the tick reports as its start time.
        picker.updateTime(0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertTrue(PlaybackController.getInstance().isSleepTimerRunning());

        // idleFor advances the main looper's clock and runs the callbacks the countdown posted
        // within those 60 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        CountDownTimerTickEvent tick = ticks.get(ticks.size() - 1);
        assertEquals(120_000, tick.getStartTime());
        // The value counts down from 120 000: after 60 of the 120 seconds it is close to 60 000,
        // and a tick landing just before the 60-second mark is allowed for.
        assertTrue(tick.getElapsedTime() > 59_000 && tick.getElapsedTime() <= 60_000);
        assertTrue(PlaybackTest.isPlaying(PlaybackTest.player()));
        // The dial's text lives in a private field, read by reflection, and shows 01:00 or 00:59
        // depending on where the last tick fell.
        String shown = ReflectionHelpers.getField(main.findViewById(R.id.seekArc), "centerText");
        assertTrue(shown, shown.equals("01:00") || shown.equals("00:59"));

        // 61 more seconds takes the clock past the 120-second total with one second to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppTestSupport.idle();
        assertEquals(0, ticks.get(ticks.size() - 1).getElapsedTime());
        assertTrue(!PlaybackTest.isPlaying(PlaybackTest.player()));
        assertTrue(!PlaybackController.getInstance().isSleepTimerRunning());

        // Playback is restarted on another radio, so the cancel case starts from a playing radio.
        main.findViewById(R.id.next).performClick();
        AppTestSupport.waitFor("the next radio playing", () -> PlaybackTest.isPlaying(PlaybackTest.player()));
        main.findViewById(R.id.clickableView).performClick();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        main.findViewById(R.id.clickableView).performClick();
        AppTestSupport.idle();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirming the cancel stops the timer at once and resets the dial to 00:00.
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(!PlaybackController.getInstance().isSleepTimerRunning());
        assertEquals("00:00", ReflectionHelpers.getField(main.findViewById(R.id.seekArc), "centerText"));
        // 70 seconds passes the one minute the cancelled timer would have run, so the radio still
        // playing shows it did not fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        AppTestSupport.idle();
        assertTrue(PlaybackTest.isPlaying(PlaybackTest.player()));
    }
}
