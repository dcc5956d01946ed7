/*
 * Turns incoming Firebase Cloud Messaging messages into a tappable system notification that opens
 * the app. onMessageReceived checks a data payload with title and message keys, and separately a
 * notification payload. Each one that qualifies passes its text plus optional button, sound and
 * PushRequestId values to showNotification. That method builds the notification, can swap the
 * default sound for a bundled raw resource, and attaches a launch intent carrying the extras.
 */
package fr.synonia.nrj.push.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import fr.redshift.nrjmaurice.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class NRJFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = NRJFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            Map<String, String> data = remoteMessage.getData();

            // Both keys must be present, or this branch shows nothing; button, sound and
            // PushRequestId stay optional and may be null.
            if (data.containsKey("title") && data.containsKey("message")) {
                String title = data.get("title");
                String message = data.get("message");
                String button = data.get("button");
                String sound = data.get("sound");
                String pushRequestId = data.get("PushRequestId");
                showNotification(title, message, button, sound, pushRequestId);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            // This branch runs independently of the one above, so a message with both payload
            // kinds reaches showNotification twice, and the shared notification id makes the
            // second post replace the first.
            RemoteMessage.Notification n = remoteMessage.getNotification();
            Map<String, String> data = remoteMessage.getData();
            if (data != null)
                showNotification(TextUtils.isEmpty(n.getTitle()) ? getString(R.string.app_name) : n.getTitle(), n.getBody(), data.get("button"), data.get("sound"), data.get("PushRequestId"));
            else
                showNotification(TextUtils.isEmpty(n.getTitle()) ? getString(R.string.app_name) : n.getTitle(), n.getBody(), null, null, null);
        }
    }


    private void showNotification(String title, String message, String button, String sound, String pushRequestId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(title);
        builder.setColor(ContextCompat.getColor(this, R.color.primary));
        builder.setSmallIcon(R.drawable.ic_small_notification);
        builder.setTicker(message);
        builder.setWhen(System.currentTimeMillis());
        // Starts with sound, vibration and lights all on; with the framework values 1, 2 and 4
        // this is 7.
        int defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        if (!TextUtils.isEmpty(sound)) {
            // getIdentifier returns 0 when no raw resource has that name, and then the default
            // sound is kept.
            int soundId = getResources().getIdentifier(sound, "raw", getPackageName());
            if (soundId != 0) {
                // The sound bit is known to be set here, so XOR clears it: 7 ^ 1 leaves 6,
                // vibration and lights only, and the custom URI plays instead of the default tone.
                defaults = defaults ^ Notification.DEFAULT_SOUND;
                Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + soundId);
                builder.setSound(uri);
            }
        }
        builder.setDefaults(defaults);
        builder.setAutoCancel(true);

        String appName = getString(R.string.app_name);

        builder.setContentTitle(appName);
        builder.setContentText(message);

        String packageName = getPackageName();
        PackageManager packageManager = getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);

        intent.putExtra("notificationMessage", message);

        if (!TextUtils.isEmpty(button))
            intent.putExtra("notificationButton", button);

        if (!TextUtils.isEmpty(pushRequestId))
            intent.putExtra("PushRequestId", pushRequestId);

        // FLAG_ONE_SHOT lets the tap fire this intent once; FLAG_UPDATE_CURRENT gives it this message's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // R.string.push_notif serves only as a fixed notification id, so each new push replaces
        // the one still showing.
        notificationManager.notify(R.string.push_notif, builder.build());
    }
}
