/*
 * Builds and keeps up to date the foreground media notification for NRJPlayerService, and turns
 * taps on its buttons back into media-session commands. The constructor connects a
 * MediaControllerCompat to the service's session and prepares one broadcast PendingIntent per
 * button. showNotification snapshots the controller's metadata and playback state, builds the
 * notification, registers this object as the receiver for those broadcasts and puts the service in
 * the foreground. Artwork loads asynchronously through Picasso, and the Target callbacks rebuild
 * the stored builder and re-post it under the same id 512. stopNotification undoes the
 * registration and leaves the foreground.
 */
package fr.synonia.nrj.services.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.PicassoProvider;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import java.io.File;

/**
 * Acts both as the notification builder and as the receiver of its own button broadcasts, so this
 * same instance is what gets registered with and unregistered from the service.
 */
public class MediaNotificationManager extends BroadcastReceiver {

    private NRJPlayerService service;
    /**
     * Metadata passed to the last showNotification call; createNotification reads the artwork URI
     * and the media-type extra from it, while title and subtitle come from controllerMetadata.
     */
    private MediaMetadataCompat metadata;
    /**
     * Snapshot of the controller's metadata taken in showNotification; while it is null
     * createNotification returns null.
     */
    private MediaMetadataCompat controllerMetadata;
    private MediaControllerCompat.TransportControls transportControls;
    /**
     * Latest playback state, set both by showNotification and by controllerCallback; it chooses
     * the play or pause button and whether the notification is ongoing.
     */
    private PlaybackStateCompat playbackState;
    private MediaControllerCompat mediaController;
    private MediaSessionCompat.Token sessionToken;
    /**
     * Primary color of the last built notification; showNotification compares it with the current
     * app color to decide whether to tear the notification down first.
     */
    private int color;
    /**
     * Builder of the last created notification, kept so the Picasso target can set the large icon
     * and rebuild once the artwork arrives.
     */
    private NotificationCompat.Builder builder;
    /**
     * Lets showNotification register this receiver at most once, and is reset by stopNotification
     * so the next show registers again.
     */
    private boolean receiverRegistered;
    private final NotificationManager notificationManager;
    private final PendingIntent pauseIntent;
    private final PendingIntent playIntent;
    private final PendingIntent stopIntent;
    private final PendingIntent nextIntent;
    private final PendingIntent previousIntent;
    /**
     * Keeps playbackState current between showNotification calls and reconnects when the session
     * is destroyed; metadata changes are only logged.
     */
    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onSessionEvent(String event, Bundle extras) {
            super.onSessionEvent(event, extras);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            Logger.logInfo("NOTIF", "onPlaybackStateChanged");
            // Only the stored state changes here; the notification itself is not rebuilt until the
            // next showNotification.
            playbackState = state;
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata1) {
            Logger.logInfo("NOTIF", "onMetadataChanged");
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            // Reconnects only if the service now reports a different session token; with the same
            // token connectToSession does nothing.
            connectToSession();
        }
    };

    public MediaNotificationManager(NRJPlayerService service) {
        this.service = service;
        // Sets transportControls, which onReceive needs for every button broadcast.
        connectToSession();

        notificationManager =
                (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);

        String pkg = this.service.getPackageName();
        // All five intents share request code 100 but differ by action string, so they stay
        // distinct PendingIntents; FLAG_CANCEL_CURRENT replaces an earlier one with the same
        // action, and setPackage limits delivery to this app.
        pauseIntent = PendingIntent.getBroadcast(this.service, 100,
                new Intent("action_pause").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        playIntent = PendingIntent.getBroadcast(this.service, 100,
                new Intent("action_play").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        stopIntent = PendingIntent.getBroadcast(this.service, 100,
                new Intent("action_stop").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        nextIntent = PendingIntent.getBroadcast(this.service, 100,
                new Intent("action_next").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        previousIntent = PendingIntent.getBroadcast(this.service, 100,
                new Intent("action_previous").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);

        // Clears any notification left from an earlier run before a new one is posted.
        notificationManager.cancelAll();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A switch on a String throws NullPointerException when the action is null; an action not
        // listed has no effect.
        switch (action) {
            case "action_pause" :
                transportControls.pause();
                break;
            case "action_play" :
                transportControls.play();
                break;
            case "action_next" :
                // Skipping is gated: when the app has a thematic restricted menu and the user is
                // not logged in, MainActivity is opened with the action as an extra instead of
                // changing track.
                if (BaseApplication.getAppInfos() != null
                        && BaseApplication.getAppInfos().hasThematicRestrictedMenu()
                        && !Settings2.getInstance(context).isLoggedIn()) {
                    Intent i = new Intent(context, MainActivity.class);
                    i.putExtra("action", action);
                    // NEW_TASK is required to start an activity from a receiver context, which is
                    // not an Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
                else {
                    transportControls.skipToNext();
                }
                break;
            case "action_previous" :
                // Same login gate as for the next button.
                if (BaseApplication.getAppInfos() != null
                        && BaseApplication.getAppInfos().hasThematicRestrictedMenu()
                        && !Settings2.getInstance(context).isLoggedIn()) {
                    Intent i = new Intent(context, MainActivity.class);
                    i.putExtra("action", action);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
                else {
                    transportControls.skipToPrevious();
                }
                break;
            case "action_stop" :
                transportControls.stop();
                break;
        }
    }

    public void showNotification(MediaMetadataCompat metadata) {
        // If a notification was already shown with a different primary color, it is stopped first
        // so the new one is built and registered from scratch with the current color.
        if (this.metadata != null && color != BaseApplication.getPrimaryColor()) {
            stopNotification();
        }
        // Jingles leave the current notification untouched.
        if (metadata == null || !metadata.getString("CUSTOM_MEDIA_TYPE_WEBRADIO")
                .equals("CUSTOM_MEDIA_TYPE_JINGLE")) {
            // State is re-read from the controller here rather than relying only on callback
            // updates, since createNotification needs both snapshots.
            controllerMetadata = mediaController.getMetadata();
            playbackState = mediaController.getPlaybackState();
            this.metadata = metadata;
            Notification notification = createNotification();
            if (notification != null) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("action_pause");
                intentFilter.addAction("action_play");
                intentFilter.addAction("action_previous");
                intentFilter.addAction("action_stop");
                intentFilter.addAction("action_next");
                // Registered once until stopNotification, so each action is received once.
                if (!receiverRegistered) {
                    service.registerReceiver(this, intentFilter);
                    receiverRegistered = true;
                }
                // startForeground both posts the notification under id 512 and keeps the service
                // in the foreground; the Picasso target later re-posts under the same id to update
                // it in place.
                service.startForeground(512, notification);
            }
        }
    }

    /**
     * Replaces the controller only when the session token changed, so repeated calls with one
     * session register controllerCallback once. If getting the controller throws, the previous
     * controller and transport controls stay in place while sessionToken already holds the new
     * token.
     */
    private void connectToSession() {
        MediaSessionCompat.Token token = service.getSessionToken();
        if (this.sessionToken == null || !this.sessionToken.equals(token)) {
            this.sessionToken = token;
            try {
                this.mediaController = service.getController();
                this.transportControls = this.mediaController.getTransportControls();
                this.mediaController.registerCallback(controllerCallback);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @SuppressLint("NewApi")
    private Notification createNotification() {
        // Returns null until both snapshots exist; showNotification then skips registration and
        // the foreground start.
        if (controllerMetadata == null || playbackState == null) {
            return null;
        }
        Logger.logInfo("NOTIF", "createNotification");
        // A new builder is stored in the field each time, so a pending artwork load updates
        // whichever builder is current.
        builder = new NotificationCompat.Builder(this.service);
        // Order matters: previous, play/pause and next become action indexes 0, 1 and 2, which
        // setShowActionsInCompactView relies on.
        addPreviousAction(builder);
        addPlayPauseAction(builder);
        addNextAction(builder);

        MediaDescriptionCompat description = controllerMetadata.getDescription();

        String artUrl = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);

        // Saved so a later showNotification can detect a color change.
        color = BaseApplication.getPrimaryColor();
        // The placeholder stays as large icon until Picasso delivers the artwork; dismissing the
        // notification broadcasts to NotificationDeleteReceiver.
        builder
            .setColor(color)
            .setShowWhen(false)
            .setSmallIcon(getSmallIcon())
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(createContentIntent(description))
            .setContentTitle(description.getTitle())
            .setContentText(description.getSubtitle())
            .setDeleteIntent(PendingIntent.getBroadcast(service, 512,
                    new Intent(service, NotificationDeleteReceiver.class),
                    PendingIntent.FLAG_CANCEL_CURRENT))
            .setLargeIcon(BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), R.drawable.placeholder_radio))
            .setCategory(android.app.Notification.CATEGORY_TRANSPORT);

        android.support.v4.media.app.NotificationCompat.MediaStyle style = new android.support.v4.media.app.NotificationCompat.MediaStyle();
        style.setShowCancelButton(true);
        style.setCancelButtonIntent(stopIntent);
        style.setShowActionsInCompactView(0, 1, 2);
        // Links the MediaStyle to the player session so system media controls follow it.
        style.setMediaSession(MediaSessionCompat.Token.fromToken(sessionToken.getToken()));
        builder.setStyle(style);
        // Ongoing only while playing, so a paused notification can be swiped away.
        builder.setOngoing(playbackState.getState() == PlaybackStateCompat.STATE_PLAYING);

        // Without an artwork URI the placeholder remains the large icon.
        if (artUrl != null) {
            Logger.logInfo("NOTIF", "createNotification " + artUrl);
            // Mixtape artwork is a local file, other artwork is loaded from its URL
            if (metadata.getString("CUSTOM_MEDIA_TYPE_WEBRADIO").equals("CUSTOM_MEDIA_TYPE_MIXTAPE")) {
                Uri uri = Uri.fromFile(new File(artUrl));
                PicassoProvider.getPicasso(BaseApplication.getAppContext())
                        .load(uri)
                        .into(bitmapTarget);
            } else {
                PicassoProvider.getPicasso(BaseApplication.getAppContext())
                        .load(artUrl)
                        .into(bitmapTarget);
            }
        }
        // The returned notification carries the placeholder; the artwork arrives later through
        // bitmapTarget.
        return builder.build();
    }

    /**
     * Kept in a field so stopNotification can cancel the pending request through the same
     * reference.
     */
    private Target bitmapTarget = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap loaded, Picasso.LoadedFrom from) {
            Logger.logInfo("NOTIF", "onBitmapLoaded");
            try {
                if (loaded != null && !loaded.isRecycled()) {
                    // Uses an ARGB_8888 copy rather than the bitmap instance Picasso delivered.
                    Bitmap bitmap = loaded.copy(Bitmap.Config.ARGB_8888, false);
                    builder.setLargeIcon(bitmap);
                }
                else{
                    builder.setLargeIcon(BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), R.drawable.placeholder_radio));
                }
                // Rebuilds from the stored builder and re-posts under id 512, replacing the
                // foreground notification in place.
                Notification noti = builder.build();
                if(noti != null && notificationManager != null) {
                    try{
                        notificationManager.notify(512, noti);
                    }
                    catch(RuntimeException e){
                        Crashlytics.logException(e);
                    }
                }
            } catch (OutOfMemoryError e) {
                // An out-of-memory error during the copy falls back to the placeholder so the
                // notification is still re-posted.
                Crashlytics.logException(e);
                builder.setLargeIcon(BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), R.drawable.placeholder_radio));
                Notification noti = builder.build();
                if(noti != null) {
                    notificationManager.notify(512, noti);
                }
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Logger.logInfo("NOTIF", "onBitmapFailed");
            // A failed load keeps the placeholder artwork.
            builder.setLargeIcon(BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), R.drawable.placeholder_radio));
            Notification noti = builder.build();
            if(noti != null) {
                notificationManager.notify(512, noti);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeholderDrawable) {
            Logger.logInfo("NOTIF", "onPrepareLoad");
            // Posts the current builder with the placeholder while the artwork is loading.
            builder.setLargeIcon(BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), R.drawable.placeholder_radio));
            Notification noti = builder.build();
            if(noti != null) {
                notificationManager.notify(512, noti);
            }
        }
    };

    private int getSmallIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        // The same small icon is returned on every API level.
        return R.drawable.ic_small_notification;
    }

    public void stopNotification() {
        Logger.logInfo("NOTIF", "stopNotification");
        // Cancelling the pending artwork load first keeps a late Picasso callback from re-posting
        // the notification after it is removed.
        PicassoProvider.getPicasso(BaseApplication.getAppContext()).cancelRequest(bitmapTarget);
        // Playback-state updates from the controller stop reaching this object here.
        mediaController.unregisterCallback(controllerCallback);
        try {
            // Cleared before unregistering so a later showNotification registers again; if
            // unregistering throws, the cancel call is skipped but stopForeground(true) below
            // still removes the notification.
            receiverRegistered = false;
            service.unregisterReceiver(this);
            notificationManager.cancel(512);
        } catch (IllegalArgumentException ex) {
            // ignore if the receiver is not registered.
        }
        service.stopForeground(true);
    }

    @SuppressLint("NewApi")
    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        int icon;
        PendingIntent intent;
        // Playing shows a pause button sending action_pause; any other state, including buffering
        // or stopped, shows play.
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            icon = R.drawable.ic_notification_pause;
            intent = pauseIntent;
        } else {
            icon = R.drawable.ic_notification_play;
            intent = playIntent;
        }
        // Titles are empty, so buttons are identified by their icon only.
        builder.addAction(new android.support.v4.app.NotificationCompat.Action(icon, "", intent));
    }

    private void addPreviousAction(NotificationCompat.Builder builder) {
        builder.addAction(new android.support.v4.app.NotificationCompat.Action(
                R.drawable.ic_previous, "", previousIntent));
    }

    private void addNextAction(NotificationCompat.Builder builder) {
        builder.addAction(new android.support.v4.app.NotificationCompat.Action(
                R.drawable.ic_next, "", nextIntent));
    }

    /**
     * SINGLE_TOP reuses MainActivity when it is already on top, and the FROM_NOTIF extra marks the
     * launch as coming from the notification.
     */
    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        Intent openUI = new Intent(service, MainActivity.class);
        openUI.putExtra("FROM_NOTIF", true);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(service, 100, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Returns null until connectToSession has obtained a controller.
     */
    public MediaControllerCompat.TransportControls getTransportControls() {
        return this.transportControls;
    }
}
