/*
 * Tests the alarm feature end to end. Alarms are added, edited and switched off on the drawer's
 * alarm page and its add and settings screens. They are rescheduled by a boot broadcast, fired
 * through Robolectric's shadow AlarmManager, and snoozed. Scheduled alarms are counted through
 * alarmsOfTheApp, which keeps only those whose PendingIntent targets AlarmService. Player commands
 * are read through playerRequests, which drains the services started. The @Before hook clears the
 * stored alarms, so each test counts only its own.
 */
package fr.synonia.nrj.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.media.MediaMetadataCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.AppTestSupport;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.activities.SplashActivity;
import fr.synonia.nrj.activities.alarm.AlarmActivity;
import fr.synonia.nrj.activities.alarm.AlarmAddActivity;
import fr.synonia.nrj.activities.alarm.AlarmSettingsActivity;
import fr.synonia.nrj.db.AlarmDatabase;
import fr.synonia.nrj.models.Alarm;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.PlayingCompletionEvent;
import fr.synonia.nrj.services.alarm.AlarmReceiver;
import fr.synonia.nrj.services.alarm.AlarmService;
import fr.synonia.nrj.services.player.NRJPlayerService;
import fr.synonia.nrj.util.Settings2;

/**
 * Alarms set up from the drawer's alarm page, scheduled, fired, snoozed, dismissed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class AlarmTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    /**
     * Statics of this JVM outlive a test: the database helper keeps the alarms stored before, and
     * the support library's media router calls the device's one, whose state each test starts
     * anew (let the device make its router first).
     */
    @Before
    public void noAlarmsAndADeviceMediaRouter() throws Exception {
        // Each stored alarm is deleted through its own delete with this database.
        AlarmDatabase database = new AlarmDatabase(RuntimeEnvironment.getApplication());
        for (Alarm alarm : database.alarmDao.getAll()) {
            alarm.delete(database);
        }
        RuntimeEnvironment.getApplication().getSystemService(Context.MEDIA_ROUTER_SERVICE);
    }

    @Test
    public void alarmPageAddsSchedulesAndSwitchesOffAnAlarmAndFirstSaveOpensItsSettings() {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        openAlarmPage(main);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and % 7 + 1 moves it one day on,
        // wrapping at the end: 7 becomes 1, and 3 becomes 4.
        Calendar now = Calendar.getInstance();
        int tomorrow = now.get(Calendar.DAY_OF_WEEK) % 7 + 1;
        // The box is fetched before the add, so the assertions below check the same view after the
        // page updates.
        CheckBox dayBox = main.findViewById(dayId(tomorrow));
        // addAlarmAt730 returns the add screen, which must be finishing once the alarm is
        // validated.
        assertTrue(addAlarmAt730(main, tomorrow).isFinishing());
        AppTestSupport.idle();

        // The expected trigger is tomorrow at 07:30:00.000 local time; the clone leaves now
        // unchanged.
        Calendar expected = (Calendar) now.clone();
        expected.add(Calendar.DAY_OF_YEAR, 1);
        expected.set(Calendar.HOUR_OF_DAY, 7);
        expected.set(Calendar.MINUTE, 30);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarmsOfTheApp();
        // Exactly one AlarmService alarm may be scheduled, and it fires at that trigger.
        assertEquals(1, scheduled.size());
        assertEquals(expected.getTimeInMillis(), scheduled.get(0).getTriggerAtMs());
        assertTrue(dayBox.isChecked());
        // A day box with an alarm shows the alarm's time after the day name.
        assertTrue(dayBox.getText().toString().endsWith("07:30"));
        CompoundButton next = main.findViewById(R.id.alarmNextTextView);
        AppTestSupport.waitFor("the next alarm", () -> next.isShown() && next.isChecked());

        // The first alarm saved opens the alarm settings: the radio and the snooze interval.
        Activity settings = AppTestSupport.startNext();
        assertTrue(settings instanceof AlarmSettingsActivity);
        assertTrue(AppTestSupport.visibleTexts(settings).contains(BaseApplication.getPremiumRadio().getName()));
        // The snooze interval is picked in a popup, which clickPopupItem finds as the last window.
        settings.findViewById(R.id.settingsRepeatingButton).performClick();
        clickPopupItem(settings, settings.getString(R.string.repeating_five));
        // The second radio of the list is picked on the radio wall.
        WebRadios radio = BaseApplication.getWebRadioList().get(1);
        settings.findViewById(R.id.settingsRadioButton).performClick();
        Activity wall = AppTestSupport.startNext();
        AppTestSupport.waitFor("the radio wall", () -> AppTestSupport.visibleTexts(wall).contains(radio.getName()));
        AppTestSupport.clickText(wall, radio.getName());
        assertTrue(wall.isFinishing());
        // Robolectric does not return results between activities, so the wall's result code and
        // intent are handed to settings with the intent of the request.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                shadowOf(wall).getResultCode(), shadowOf(wall).getResultIntent());
        List<String> texts = AppTestSupport.visibleTexts(settings);
        assertTrue(texts.contains(radio.getName()) && texts.contains(settings.getString(R.string.repeating_five)));
        // The picked radio's id is stored as the alarm radio.
        assertEquals(radio.getRadioId(), Settings2.getInstance(settings).getAlarmRadioId());

        // Clicking the checked next-alarm switch switches the alarm off: nothing stays scheduled
        // for AlarmService, and the day box unchecks.
        next.performClick();
        assertEquals(0, alarmsOfTheApp().size());
        assertFalse(dayBox.isChecked());

        // The switched-off alarm, opened by a long press, is deleted when validated unchecked.
        dayBox.performLongClick();
        // The long press opens the add screen on the existing alarm, which shows its 07:30 time.
        AlarmAddActivity modify = (AlarmAddActivity) AppTestSupport.startNext();
        assertTrue(AppTestSupport.visibleTexts(modify).contains("07:30"));
        shadowOf(modify).clickMenuItem(R.id.action_validate);
        // The result is again delivered by hand, the same way as for the radio wall.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertTrue(new AlarmDatabase(main).alarmDao.getAll().isEmpty());
        // Once the alarm is deleted, the box shows only the day name, without a time.
        assertEquals(main.getString(dayName(tomorrow)), dayBox.getText().toString());
    }

    /**
     * Maps a Calendar day, 1 (Sunday) to 7 (Saturday), to its name resource; any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    static int dayName(int day) {
        return new int[] {R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday,
                R.string.friday, R.string.saturday}[day - 1];
    }

    @Test
    public void alarmRestoredAfterBootRingsTheAlarmRadioAndDismissOpensMainScreen() throws Exception {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        WebRadios radio = BaseApplication.getWebRadioList().get(1);
        // The second radio of the list is stored as the alarm radio, and its id is expected in the
        // play request below.
        Settings2.getInstance(main).setAlarmRadioId(radio.getRadioId());
        // The ring time is two minutes ahead on a whole minute; for example, 10:15:42 becomes
        // 10:17:00.000, matching the hour and minute that the alarm stores.
        Calendar ring = Calendar.getInstance();
        ring.add(Calendar.MINUTE, 2);
        ring.set(Calendar.SECOND, 0);
        ring.set(Calendar.MILLISECOND, 0);
        Alarm.newInstance(ring.get(Calendar.DAY_OF_WEEK), ring.get(Calendar.HOUR_OF_DAY), ring.get(Calendar.MINUTE), true)
                .save(new AlarmDatabase(main));
        main.finish();

        // The boot broadcast makes the app schedule the stored alarm again: one trigger, at
        // exactly the ring time.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppTestSupport.idle();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarmsOfTheApp();
        assertEquals(1, scheduled.size());
        assertEquals(ring.getTimeInMillis(), scheduled.get(0).getTriggerAtMs());

        // Firing the alarm goes through the splash first and then opens the ringing screen.
        shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).fireAlarm(scheduled.get(0));
        assertTrue(AppTestSupport.startNext() instanceof SplashActivity);
        Activity ringing = AppTestSupport.startNext();
        assertTrue(ringing instanceof AlarmActivity);
        // The media id is the radio id as a string.
        assertEquals(String.valueOf(radio.getRadioId()), playerRequests("action_play").get(0)
                .getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));

        // Dismiss: the centre dragged up onto the close button.
        View centre = ringing.findViewById(R.id.centerLayout);
        // The touch starts 10 px below the centre's top, inside the view. MOVE and UP at y 0 drag
        // it upward over 20 ms.
        float start = centre.getY() + 10;
        centre.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, start, 0));
        centre.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 0, 0));
        centre.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 0, 0));
        // The play requests were drained above, so exactly one stop request is sent by the drag.
        assertEquals(1, playerRequests("action_stop").size());
        assertTrue(AppTestSupport.startNext() instanceof MainActivity);
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void nextAlarmTurningToAnotherAlarmLeavesTheFormerOnesActivation() throws Exception {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        // This alarm is switched off and set one hour later, two days from now, so it is shown as
        // the next alarm but unchecked.
        Calendar off = minute(1, 2);
        Alarm.newInstance(off.get(Calendar.DAY_OF_WEEK), off.get(Calendar.HOUR_OF_DAY), off.get(Calendar.MINUTE), false)
                .save(new AlarmDatabase(main));
        openAlarmPage(main);
        CompoundButton next = main.findViewById(R.id.alarmNextTextView);
        AppTestSupport.waitFor("the switched-off next alarm", () -> next.isShown() && !next.isChecked());

        // An activated alarm added for tomorrow becomes the next one.
        addAlarmAt730(main, Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1);
        // The alarm for tomorrow at 07:30 comes before the one two days away, so the switch now
        // shows it, checked.
        AppTestSupport.waitFor("the new next alarm", () -> next.isChecked());

        // The earlier alarm must still be switched off after it stops being the next one.
        assertFalse(new AlarmDatabase(main).alarmDao.getByDayOfWeek(off.get(Calendar.DAY_OF_WEEK)).isActivated());
    }

    @Test
    public void alarmOpensItsScreenThoughTheServerFails() throws Exception {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        // The alarm is scheduled directly; main is finished, and three setup failures are armed
        // only afterwards, so they hit the start that the alarm triggers.
        scheduleAnAlarmInAnHour(main);
        main.finish();
        // Even with the setup failing, the splash must go on to the ringing screen.
        support.server.failNext("get_mobile_setup", 3);

        shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarmsOfTheApp().get(0));
        assertTrue(AppTestSupport.startNext() instanceof SplashActivity);
        assertTrue(AppTestSupport.startNext() instanceof AlarmActivity);
    }

    @Test
    public void offlineAlarmRingsTheJingleAgainAtEachEnd() throws Exception {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext(); // its loads fill the HTTP cache
        scheduleAnAlarmInAnHour(main);
        main.finish();
        // A null active network makes the device offline for the alarm's start.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarmsOfTheApp().get(0));
        assertTrue(AppTestSupport.startNext() instanceof SplashActivity);
        assertTrue(AppTestSupport.startNext() instanceof AlarmActivity);
        // The jingle is identified by its raw resource id as a string under "__SOURCE__".
        String jingle = String.valueOf(R.raw.alarm_jingle);
        assertEquals(jingle, playerRequests("action_play").get(0).getString("__SOURCE__"));
        // The first playerRequests call drained the first play request, so this call sees only the
        // request made after completion, and it must be the jingle again.
        BaseApplication.getBus().post(new PlayingCompletionEvent());
        assertEquals(jingle, playerRequests("action_play").get(0).getString("__SOURCE__"));
    }

    @Test
    public void nextOccurrenceOfEachActivatedAlarmIsItsDayAndTimeWithinTheComingWeek() throws Exception {
        AlarmDatabase database = new AlarmDatabase(RuntimeEnvironment.getApplication());
        // The first alarm was one hour ago today, and the second is one hour ahead, two days from
        // now. The third alarm, four days out, is switched off.
        Calendar passed = minute(-1, 0);
        Calendar coming = minute(1, 2);
        Alarm.newInstance(passed.get(Calendar.DAY_OF_WEEK), passed.get(Calendar.HOUR_OF_DAY), passed.get(Calendar.MINUTE), true).save(database);
        Alarm.newInstance(coming.get(Calendar.DAY_OF_WEEK), coming.get(Calendar.HOUR_OF_DAY), coming.get(Calendar.MINUTE), true).save(database);
        Calendar off = minute(0, 4);
        Alarm.newInstance(off.get(Calendar.DAY_OF_WEEK), off.get(Calendar.HOUR_OF_DAY), off.get(Calendar.MINUTE), false).save(database);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppTestSupport.idle();
        // An alarm whose time has passed today fires on the same day next week, so 7 days are
        // added to its expected time.
        passed.add(Calendar.DAY_OF_YEAR, 7);
        List<Long> triggers = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmsOfTheApp()) {
            triggers.add(alarm.getTriggerAtMs());
        }
        triggers.sort(null);
        // Sorted ascending, the coming alarm (about 2 days away) precedes the passed one (about 7
        // days away), and the switched-off alarm adds no trigger.
        assertEquals(Arrays.asList(coming.getTimeInMillis(), passed.getTimeInMillis()), triggers);
    }

    @Test
    public void alarmPassedTodayIsShownNextForTheSameDayNextWeek() throws Exception {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        Calendar passed = minute(-1, 0);
        Alarm.newInstance(passed.get(Calendar.DAY_OF_WEEK), passed.get(Calendar.HOUR_OF_DAY), passed.get(Calendar.MINUTE), true)
                .save(new AlarmDatabase(main));
        openAlarmPage(main);
        // getWeekdays is indexed by Calendar's DAY_OF_WEEK values, so the day value picks its name
        // directly.
        String day = new DateFormatSymbols(Locale.getDefault()).getWeekdays()[passed.get(Calendar.DAY_OF_WEEK)];
        // The passed alarm is shown as the next one, with its weekday, hour and minute in the
        // next_alarm format.
        String expected = main.getString(R.string.next_alarm, day, passed.get(Calendar.HOUR_OF_DAY), passed.get(Calendar.MINUTE));
        CompoundButton next = main.findViewById(R.id.alarmNextTextView);
        AppTestSupport.waitFor("the next alarm", () -> next.isShown());
        assertEquals(expected, next.getText().toString());
    }

    @Test
    public void snoozeSetsTheAlarmAgainAfterTheChosenInterval() {
        // The fifteen-minute choice is stored as its view id, R.id.fifteen, which scheduleSnooze
        // receives back below.
        Settings2.getInstance(RuntimeEnvironment.getApplication()).setAlarmRepeating(R.id.fifteen);
        // The ringing screen is opened as if alarm 3, set for 07:30, had fired.
        Intent rang = new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class)
                .putExtra("id", 3).putExtra("timeHour", 7).putExtra("timeMinute", 30);
        AlarmActivity ringing = Robolectric.buildActivity(AlarmActivity.class, rang).setup().get();
        // The snooze is computed from the current time, so its trigger must fall between before
        // and after plus 15 minutes.
        long before = System.currentTimeMillis();
        // The code that snooze runs before it ends the process.
        ringing.scheduleSnooze(Settings2.getInstance(ringing).getAlarmRepeating());
        long after = System.currentTimeMillis();

        ShadowAlarmManager.ScheduledAlarm snooze = alarmsOfTheApp().get(0);
        long fifteenMinutes = 15 * 60_000L;
        assertTrue(snooze.getTriggerAtMs() >= before + fifteenMinutes && snooze.getTriggerAtMs() <= after + fifteenMinutes);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(snooze.getTriggerAtMs());
        // The snooze carries the same alarm id, but the hour and minute of its own trigger time,
        // not 07:30.
        Intent service = shadowOf(snooze.operation).getSavedIntent();
        assertEquals(3, service.getIntExtra("id", 0));
        assertEquals(at.get(Calendar.HOUR_OF_DAY), service.getIntExtra("timeHour", -1));
        assertEquals(at.get(Calendar.MINUTE), service.getIntExtra("timeMinute", -1));
    }

    /** A time on a whole minute, this many hours and days from now. */
    private static Calendar minute(int hours, int days) {
        // For example, at 10:15:42, with hours 1 and days 2, this gives 11:15:00.000 two days
        // later; adding hours rolls the day over past midnight.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, hours);
        time.add(Calendar.DAY_OF_YEAR, days);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    /** The metadata of the requests with this action started to the player service since the last call. */
    static List<MediaMetadataCompat> playerRequests(String action) {
        List<MediaMetadataCompat> requests = new ArrayList<>();
        // Every started service is taken until none is left, even those that do not match, so the
        // next call sees only later requests.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // Only intents whose component is the player service and whose action matches are
            // kept.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(NRJPlayerService.class.getName())
                    && action.equals(intent.getAction())) {
                requests.add(intent.getParcelableExtra("PLAY_MEDIA_METADATA"));
            }
        }
        return requests;
    }

    /** Clicks the item of this text in the popup shown last. */
    static void clickPopupItem(Activity activity, String text) {
        // Idling first lets the popup be added to the window manager before its views are read.
        AppTestSupport.idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // The last view in the window manager's list is the popup shown last.
        AppTestSupport.clickText(windows.get(windows.size() - 1), text);
    }

    /** Adds an alarm at 07:30 on the day through the alarm page and its add screen. */
    static AlarmAddActivity addAlarmAt730(Activity main, int dayOfWeek) {
        // Clicking the day box opens the add screen for that day.
        main.findViewById(dayId(dayOfWeek)).performClick();
        AlarmAddActivity add = (AlarmAddActivity) AppTestSupport.startNext();
        // The time text opens a TimePickerDialog, which is set to 07:30 and confirmed before the
        // menu's validate item is clicked.
        add.findViewById(R.id.addAlarmTextView).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(add).clickMenuItem(R.id.action_validate);
        // The add screen's result is delivered to main by hand, since Robolectric does not deliver
        // it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        return add;
    }

    private static void scheduleAnAlarmInAnHour(Activity main) throws Exception {
        Calendar ring = Calendar.getInstance();
        // The time is one hour ahead and keeps the current seconds, since only the hour and minute
        // are stored.
        ring.add(Calendar.HOUR_OF_DAY, 1);
        Alarm.newInstance(ring.get(Calendar.DAY_OF_WEEK), ring.get(Calendar.HOUR_OF_DAY), ring.get(Calendar.MINUTE), true)
                .save(new AlarmDatabase(main));
        // The alarm is scheduled directly, without the alarm page.
        AlarmReceiver.scheduleAlarms(main);
    }

    static void openAlarmPage(Activity main) {
        AppTestSupport.openDrawerEntry(main, main.getString(R.string.drawer_item_alarm));
        // The Monday label is the sign that the alarm page is shown.
        AppTestSupport.waitFor("the alarm page", () -> AppTestSupport.visibleTexts(main).contains(main.getString(R.string.monday)));
    }

    /** The alarms scheduled to start AlarmService. */
    static List<ShadowAlarmManager.ScheduledAlarm> alarmsOfTheApp() {
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Scheduled alarms whose saved intent has no component, or targets another class, are
            // left out.
            if (intent.getComponent() != null && AlarmService.class.getName().equals(intent.getComponent().getClassName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    static int dayId(int day) {
        // Uses the same 1 to 7 day numbering as dayName, mapped to the day boxes.
        return new int[] {R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7}[day - 1];
    }
}
