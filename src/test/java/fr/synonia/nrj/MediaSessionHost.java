/*
 * Robolectric shadows that join MediaSession and MediaController within the test process. Session
 * records each new session in SESSIONS, keyed by the binder of its token. Controller and Controls
 * look the session up through the binder the controller holds. A controller therefore reads the
 * metadata and playback state the session was given, and each transport call reaches the session's
 * callback stub with this package, pid and uid added in front. pressMediaKey chooses an active
 * session that has a callback and sends it a press and a release. The Session resetter empties the
 * map between tests.
 */
package fr.synonia.nrj;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Process;
import android.os.ResultReceiver;
import android.view.KeyEvent;

import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * Stands in for the host's media session service (system_server), which Robolectric leaves out:
 * a MediaController's transport controls reach the callback of the MediaSession whose token it
 * was built on, through that session's callback stub, as the system delivers them; the
 * controller reads the session's metadata and playback state; media keys (headset) go to the
 * active session. Registered for every test in robolectric.properties.
 */
public final class MediaSessionHost {

    /** The sessions by the controller binder of their token. */
    private static final Map<Object, MediaSession> SESSIONS = new IdentityHashMap<>();

    private MediaSessionHost() {
    }

    /**
     * Presses and releases a media key, such as a headset button: the system hands it to the
     * active session.
     */
    public static void pressMediaKey(int keyCode) {
        // If several sessions qualify, the last one the map yields is taken.
        MediaSession active = null;
        synchronized (SESSIONS) {
            for (MediaSession session : SESSIONS.values()) {
                // A session without a callback has nothing to handle the key, so it is skipped.
                if (session.isActive() && ReflectionHelpers.getField(session, "mCallback") != null) {
                    active = session;
                }
            }
        }
        if (active == null) {
            return; // no player to take the key
        }
        Context context = ReflectionHelpers.getField(active, "mContext");
        // Sends a down event and then an up event, as a single button press does.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
            // Calls the stub's onMediaButton with this app's package, pid and uid, the key intent,
            // 0 and no result receiver.
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(active, "mCbStub"), "onMediaButton",
                    ClassParameter.from(String.class, context.getPackageName()),
                    ClassParameter.from(int.class, Process.myPid()),
                    ClassParameter.from(int.class, Process.myUid()),
                    ClassParameter.from(Intent.class, intent),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(ResultReceiver.class, null));
        }
    }

    /** Records each session under its token, as the system's session service does. */
    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {

        @RealObject
        private MediaSession session;

        @Implementation
        @Override
        protected void __constructor__(Context context, String tag) {
            // super runs first so that the session's token exists before it is read.
            super.__constructor__(context, tag);
            synchronized (SESSIONS) {
                // The map matches binders by reference, so a controller finds its session only
                // through the same binder object.
                SESSIONS.put(session.getSessionToken().getBinder(), session);
            }
        }

        private MediaMetadata metadata;

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            // Keeps a copy for controllers and still runs the real setMetadata; the @Direct
            // reflector call goes past this shadow, which avoids recursing into it.
            this.metadata = metadata;
            Reflector.reflector(SessionReflector.class, session).setMetadata(metadata);
        }

        @Resetter
        public static void reset() {
            // Also resets the base shadow's state, then empties the map so that no session
            // outlives its test.
            ShadowMediaSession.reset();
            synchronized (SESSIONS) {
                SESSIONS.clear();
            }
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setMetadata(MediaMetadata metadata);
    }

    private static MediaSession sessionOf(MediaController controller) {
        synchronized (SESSIONS) {
            // Returns null when no recorded session has the binder this controller holds.
            return SESSIONS.get(ReflectionHelpers.getField(controller, "mSessionBinder"));
        }
    }

    /** A controller answers with its session's metadata and state, unless a test set its own. */
    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {

        @RealObject
        private MediaController controller;

        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            MediaSession session = sessionOf(controller);
            MediaMetadata own = super.getMetadata();
            // Metadata a test set on the controller itself wins. Otherwise the session's copy is
            // used, or null when the session is unknown.
            return own != null || session == null ? own : ((Session) Shadow.extract(session)).metadata;
        }

        @Implementation
        @Override
        protected PlaybackState getPlaybackState() {
            MediaSession session = sessionOf(controller);
            PlaybackState own = super.getPlaybackState();
            // The playback state is read straight from the session's field.
            return own != null || session == null ? own : ReflectionHelpers.getField(session, "mPlaybackState");
        }
    }

    /** Hands each transport control to the session's callback stub, as from this app's process. */
    @Implements(MediaController.TransportControls.class)
    public static class Controls {

        @RealObject
        private MediaController.TransportControls controls;

        private void send(String method, ClassParameter<?>... args) {
            // TransportControls is an inner class, so the outer field leads back to its
            // controller.
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            MediaSession session = sessionOf(controller);
            if (session == null) {
                return; // no such session on the device
            }
            Context context = ReflectionHelpers.getField(controller, "mContext");
            // The three leading arguments are the caller's package, pid and uid, followed by the
            // call's own arguments.
            ClassParameter<?>[] all = new ClassParameter<?>[args.length + 3];
            all[0] = ClassParameter.from(String.class, context.getPackageName());
            all[1] = ClassParameter.from(int.class, Process.myPid());
            all[2] = ClassParameter.from(int.class, Process.myUid());
            System.arraycopy(args, 0, all, 3, args.length);
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(session, "mCbStub"), method, all);
        }

        @Implementation
        protected void play() {
            send("onPlay");
        }

        @Implementation
        protected void pause() {
            send("onPause");
        }

        @Implementation
        protected void stop() {
            send("onStop");
        }

        @Implementation
        protected void seekTo(long position) {
            send("onSeekTo", ClassParameter.from(long.class, position));
        }

        @Implementation
        protected void skipToNext() {
            send("onNext");
        }

        @Implementation
        protected void skipToPrevious() {
            send("onPrevious");
        }

        @Implementation
        protected void fastForward() {
            send("onFastForward");
        }

        @Implementation
        protected void rewind() {
            send("onRewind");
        }

        @Implementation
        protected void skipToQueueItem(long id) {
            // The stub's method for this call is onSkipToTrack.
            send("onSkipToTrack", ClassParameter.from(long.class, id));
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            send("onPlayFromMediaId", ClassParameter.from(String.class, mediaId),
                    ClassParameter.from(Bundle.class, extras));
        }

        @Implementation
        protected void playFromSearch(String query, Bundle extras) {
            send("onPlayFromSearch", ClassParameter.from(String.class, query),
                    ClassParameter.from(Bundle.class, extras));
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            send("onCustomAction", ClassParameter.from(String.class, action),
                    ClassParameter.from(Bundle.class, args));
        }
    }
}
