/*
 * Stand-in for Firebase's FirebaseMessagingService: the service the system starts with each push
 * message. The starting intent's string extras are the message: "notification.title" and
 * "notification.body" make its notification payload, every other one goes into its data.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    private static final String NOTIFICATION_TITLE = "notification.title";
    private static final String NOTIFICATION_BODY = "notification.body";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                if (extras.get(key) instanceof String && !key.equals(NOTIFICATION_TITLE) && !key.equals(NOTIFICATION_BODY)) {
                    data.put(key, extras.getString(key));
                }
            }
            RemoteMessage.Notification notification = null;
            if (extras.containsKey(NOTIFICATION_TITLE) || extras.containsKey(NOTIFICATION_BODY)) {
                notification = new RemoteMessage.Notification(extras.getString(NOTIFICATION_TITLE), extras.getString(NOTIFICATION_BODY));
            }
            onMessageReceived(new RemoteMessage(data, notification));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
