package fr.synonia.nrj.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.LiveVideo;
import fr.synonia.nrj.models.events.LiveRefreshEvent;
import fr.synonia.nrj.models.events.LiveStartedEvent;
import fr.redshift.nrjmaurice.R;

/**
 * Receives the live alarms. Those of BaseApplication.setLiveVideo (extra "REFRESH") tell the
 * screens to refresh the live state at the promo, start and end dates. The reminder set in
 * LiveFragment (extra "notification", the LiveVideo) fires at the start of the live: it shows a
 * notification that opens the app and tells the screens that the live has started.
 */
public class LiveReceiver extends BroadcastReceiver {

    /**
     * Same id as the reminder's request code in LiveFragment.
     */
    private static final int REMINDER_NOTIFICATION_ID = 100;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("REFRESH", false)) {
            BaseApplication.getBus().post(new LiveRefreshEvent());
        }

        LiveVideo video = intent.getParcelableExtra("notification");
        if (video != null) {
            showReminder(context, video);
            BaseApplication.getBus().post(new LiveStartedEvent());
        }
    }

    private void showReminder(Context context, LiveVideo video) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_small_notification);
        builder.setColor(ContextCompat.getColor(context, R.color.primary));
        builder.setContentTitle(video.getName());
        builder.setContentText(video.getClaim());
        builder.setAutoCancel(true);
        builder.setContentIntent(PendingIntent.getActivity(context, REMINDER_NOTIFICATION_ID, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(REMINDER_NOTIFICATION_ID, builder.build());
    }
}
