/*
 * Checks how the live dates drive alarms. The served live's promo start, start and end each get a
 * LiveReceiver refresh alarm, and a new live replaces them with its own. Firing the promo-start
 * refresh brings the banner, and a tap opens the promo page. Turning the reminder on schedules a
 * notification alarm at the start; when it fires, the live notification is posted and the page
 * turns live. Firing the end refresh sends the screen home and drops the live from the drawer. The
 * alarms are fired by hand, in time order, once the wall clock has passed each trigger.
 */
package fr.synonia.nrj.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.AppTestSupport;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.fragments.HomeFragment;
import fr.synonia.nrj.fragments.MenuFragment;
import fr.synonia.nrj.models.LiveVideo;
import fr.synonia.nrj.services.LiveReceiver;

/**
 * The live page's rules: the live dates schedule LiveReceiver's refreshes, which bring the promo banner; a
 * tap on it opens the promo page, whose reminder notifies and turns the page live at the start;
 * at the end the screen goes home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class LiveAlarmsTest {

    /**
     * Each test gets its own app setup through this rule.
     */
    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void liveDatesScheduleRefreshAlarmsAndThePromoReminderNotifiesAndTurnsThePageLiveUntilTheEnd() throws Exception {
        AppTestSupport.launch();
        MainActivity main = (MainActivity) AppTestSupport.startNext();
        // Alarms are scheduled from the layout and the live video, so both must be loaded first.
        AppTestSupport.waitFor("the layout and the live video",
                () -> BaseApplication.getAppInfos() != null && BaseApplication.getLiveVideo() != null);
        // The format matches the live's date strings and uses the default zone, so parsed times
        // equal the alarms' trigger times.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        LiveVideo served = BaseApplication.getLiveVideo();
        List<Long> refreshes = refreshAlarms();
        assertTrue(refreshes.contains(format.parse(served.getPromoStartDateString()).getTime()));
        assertTrue(refreshes.contains(format.parse(served.getStartDateString()).getTime()));
        assertTrue(refreshes.contains(format.parse(served.getEndDateString()).getTime()));

        // The next live: its promo has begun, it starts in ten seconds and lasts five.
        long now = System.currentTimeMillis();
        // The start is ten seconds ahead, the promo began a minute ago and the end is fifteen
        // seconds ahead, which keeps the real-time waits below short.
        String start = format.format(new Date(now + 10_000));
        LiveVideo next = new Gson().fromJson("{\"name\":\"Le Live du soir\",\"claim\":\"En direct\","
                + "\"promoText\":\"Ce soir en direct\",\"foregroundColor\":\"FFFFFF\",\"backgroundColor\":\"E2001A\","
                + "\"promoStartDate\":\"" + format.format(new Date(now - 60_000)) + "\",\"startDate\":\"" + start
                + "\",\"endDate\":\"" + format.format(new Date(now + 15_000)) + "\"}", LiveVideo.class);
        // Setting a new live schedules its refreshes, as the check on the start time shows.
        BaseApplication.setLiveVideo(next);
        assertTrue(refreshAlarms().contains(format.parse(start).getTime()));
        // The promo-start refresh is fired at once: its time is already past, and firing it brings
        // the banner.
        fire(refreshAlarm(format.parse(next.getPromoStartDateString()).getTime()));
        TextView marquee = main.findViewById(R.id.liveMarquee);
        AppTestSupport.waitFor("the promo banner's text", () -> "Ce soir en direct".equals(marquee.getText().toString()));

        main.findViewById(R.id.liveLayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the drawer tells the screen 200 ms later
        AppTestSupport.waitFor("the promo page", () -> main.findViewById(R.id.liveReminderLayout).isShown());
        // Before the start the promo page hides the play button.
        assertEquals(View.GONE, main.findViewById(R.id.livePlay).getVisibility());
        ((SwitchCompat) main.findViewById(R.id.liveSwitch)).setChecked(true);
        // The reminder is the alarm whose intent carries a "notification" extra; if several do,
        // the last one found is kept.
        ScheduledAlarm reminder = null;
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().hasExtra("notification")) {
                reminder = alarm;
            }
        }
        assertNotNull(reminder);
        // The reminder is set for the live's start.
        assertEquals(format.parse(start).getTime(), reminder.getTriggerAtMs());

        // The wall clock must pass the trigger time before the alarm is fired, as the system would
        // not fire it earlier.
        while (System.currentTimeMillis() <= reminder.getTriggerAtMs()) {
            Thread.sleep(100);
        }
        fire(reminder);
        AppTestSupport.waitFor("the live page", () -> main.findViewById(R.id.livePlay).isShown()
                && AppTestSupport.visibleTexts(main).contains("En direct"));
        // Once live, the reminder switch's layout is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.liveReminderLayout).getVisibility());
        List<String> titles = new ArrayList<>(); // the radio playing meanwhile has its own notification
        for (Notification notification : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            titles.add(String.valueOf(shadowOf(notification).getContentTitle()));
        }
        // The message lists every title found, so a failure shows what was posted instead.
        assertTrue(titles.toString(), titles.contains("Le Live du soir"));

        // The end refresh is looked up by the end time, then fired only after that time has
        // passed.
        ScheduledAlarm end = refreshAlarm(format.parse(next.getEndDateString()).getTime());
        while (System.currentTimeMillis() <= end.getTriggerAtMs()) {
            Thread.sleep(100);
        }
        fire(end);
        // Idling 300 ms lets the delayed handoff to the screen run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AppTestSupport.waitFor("home after the live", () ->
                main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        MenuFragment drawer = (MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // The drawer is read until getMenuItem returns null, and no item may still carry the
        // live's label.
        for (int i = 0; drawer.getMenuItem(i) != null; i++) {
            assertFalse(drawer.getMenuItem(i).getLabel().equals("Le Live du soir"));
        }
    }

    private static ShadowAlarmManager alarmManager() {
        // Robolectric's shadow of the app's AlarmManager, which records every alarm set instead of
        // firing it.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The times of the scheduled alarms that tell LiveReceiver to refresh. */
    private static List<Long> refreshAlarms() {
        // Only alarms aimed at LiveReceiver with a true REFRESH extra count, so the reminder alarm
        // is left out.
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (new ComponentName(RuntimeEnvironment.getApplication(), LiveReceiver.class).equals(intent.getComponent())
                    && intent.getBooleanExtra("REFRESH", false)) {
                times.add(alarm.getTriggerAtMs());
            }
        }
        return times;
    }

    private static ScheduledAlarm refreshAlarm(long time) {
        // The first alarm with exactly this trigger time and a REFRESH extra is returned, whatever
        // component it targets.
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() == time && shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("REFRESH", false)) {
                return alarm;
            }
        }
        // Failing here names the missing time, which tells which live date had no refresh.
        throw new AssertionError("no refresh alarm at " + time);
    }

    /** Delivers the alarm's broadcast, as the system does when it goes off. */
    private static void fire(ScheduledAlarm alarm) throws PendingIntent.CanceledException {
        // Sending the saved PendingIntent delivers its broadcast, and the idle then runs the
        // receiver and the screen updates it causes.
        alarm.operation.send();
        AppTestSupport.idle();
    }
}
