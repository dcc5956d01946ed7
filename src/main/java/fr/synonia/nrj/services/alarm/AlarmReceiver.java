package fr.synonia.nrj.services.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import fr.synonia.nrj.db.AlarmDatabase;
import fr.synonia.nrj.models.Alarm;

import java.util.Calendar;
import java.util.List;

/**
 * Schedules the stored alarms with the AlarmManager: each activated alarm starts AlarmService at
 * its next occurrence, with the extras "id" (its day of week, also the request code),
 * "timeHour" and "timeMinute". After a reboot it schedules them again.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            restoreAlarms(context);
        }
    }

    public static void scheduleAlarms(Context context) {
        List<Alarm> alarms = new AlarmDatabase(context).alarmDao.getAll();
        if (alarms == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (Alarm alarm : alarms) {
            if (alarm.isActivated()) {
                // The day in the current week, a week later when that time has passed.
                Calendar next = Calendar.getInstance();
                next.set(Calendar.DAY_OF_WEEK, alarm.getDayOfWeek());
                next.set(Calendar.HOUR_OF_DAY, alarm.getHour());
                next.set(Calendar.MINUTE, alarm.getMinute());
                next.set(Calendar.SECOND, 0);
                next.set(Calendar.MILLISECOND, 0);
                if (!next.after(Calendar.getInstance())) {
                    next.add(Calendar.WEEK_OF_YEAR, 1);
                }

                Intent intent = new Intent(context, AlarmService.class);
                intent.putExtra("id", alarm.getDayOfWeek());
                intent.putExtra("timeHour", alarm.getHour());
                intent.putExtra("timeMinute", alarm.getMinute());
                PendingIntent pendingIntent = PendingIntent.getService(context, alarm.getDayOfWeek(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pendingIntent);
                }
            }
        }
    }

    /**
     * Cancels the alarm of every day of the week, stored or not.
     */
    public static void cancelAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            alarmManager.cancel(PendingIntent.getService(context, day, new Intent(context, AlarmService.class), PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Ends the alarm that rings: stops the AlarmService it started, once the alarm screen shows.
     */
    public static void cancelAlarm(Context context) {
        context.stopService(new Intent(context, AlarmService.class));
    }

    public static void restoreAlarms(Context context) {
        cancelAlarms(context);
        scheduleAlarms(context);
    }
}
