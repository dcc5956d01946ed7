package fr.synonia.nrj.services.alarm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import fr.synonia.nrj.activities.SplashActivity;

/**
 * Started by an alarm or a snooze: opens the app with the "ALARM" extra and the alarm's extras,
 * so SplashActivity goes on to the alarm screen, and schedules the next alarms. It runs until
 * AlarmReceiver.cancelAlarm stops it.
 */
public class AlarmService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Intent splash = new Intent(this, SplashActivity.class);
            splash.putExtras(intent);
            splash.putExtra("ALARM", true);
            splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(splash);

            AlarmReceiver.scheduleAlarms(this);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
