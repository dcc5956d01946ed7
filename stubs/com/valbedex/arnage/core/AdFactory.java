// Stand-in for the ad core that the com.valbedex.arnage library downloads or loads from assets:
// its factory, reached only by name through the library's DexClassLoader and ProxyUtil.
// It shows no ad. Framework classes only: the core's class loader sees the platform, never the app.
package com.valbedex.arnage.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Creates the core's ad objects: a video player that hands straight on to the content, and a
 * placeholder display ad.
 */
public class AdFactory {

    public Object createComponent(Context context) {
        return null;
    }

    public ViewCore createView(Context context) {
        return new ViewCore(context);
    }

    public VideoCore createVideo(Context context, VideoView videoView) {
        return new VideoCore(context, videoView);
    }

    /**
     * Activity hooks shared by the core views: each lets the activity run its default.
     */
    public static class CoreFrame extends FrameLayout {
        protected Object mReadyListener;

        public CoreFrame(Context context) {
            super(context);
        }

        public void setOnReadyListenerProxy(Object listener) {
            mReadyListener = listener;
        }

        /** Tells the client, on the UI thread and after init returns, that the view can show. */
        protected void postReady() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LibManager.call(mReadyListener, "onReady", new Class<?>[0]);
                }
            });
        }

        public boolean onPause() {
            return true;
        }

        public boolean onResume() {
            return true;
        }

        public boolean onNewIntent(Intent intent) {
            return true;
        }

        public boolean onDestroy() {
            return true;
        }

        public boolean onBackPressed() {
            return true;
        }

        public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
            return true;
        }

        public boolean onCreateOptionsMenu(Menu menu) {
            return true;
        }

        public boolean onPrepareOptionsMenu(Menu menu) {
            return true;
        }

        public boolean onOptionsItemSelected(MenuItem item) {
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return true;
        }
    }

    /**
     * Video "ad" with no ad: it hosts the content VideoView and forwards everything to it.
     */
    public static class VideoCore extends CoreFrame {
        private final VideoView mVideoView;
        private Object mMessageListener;

        public VideoCore(Context context, VideoView videoView) {
            super(context);
            // Without a player to take over, the core brings its own.
            mVideoView = (videoView != null) ? videoView : new VideoView(context);
            addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }

        public void init(Activity activity, Bundle config) {
            if (config != null && config.getBoolean("autoPlay", false)) {
                mVideoView.start();
            }
            LibManager.call(mMessageListener, "onMessage", new Class<?>[] {String.class, Object.class}, "noAd", null);
            postReady();
        }

        public void setOnMessageListenerProxy(Object listener) {
            mMessageListener = listener;
        }

        public void setOnErrorListenerProxy(Object listener) {
            mVideoView.setOnErrorListener((MediaPlayer.OnErrorListener) listener);
        }

        public void setOnPreparedListenerProxy(Object listener) {
            mVideoView.setOnPreparedListener((MediaPlayer.OnPreparedListener) listener);
        }

        public void setOnCompletionListenerProxy(Object listener) {
            mVideoView.setOnCompletionListener((MediaPlayer.OnCompletionListener) listener);
        }

        public void setMediaController(MediaController controller) {
            mVideoView.setMediaController(controller);
        }

        public void setVideoURI(Uri uri) {
            mVideoView.setVideoURI(uri);
        }

        public void setVideoPath(String path) {
            mVideoView.setVideoPath(path);
        }

        public void stopPlayback() {
            mVideoView.stopPlayback();
        }

        public void start() {
            mVideoView.start();
        }

        public void pause() {
            mVideoView.pause();
        }

        public int getDuration() {
            return mVideoView.getDuration();
        }

        public int getCurrentPosition() {
            return mVideoView.getCurrentPosition();
        }

        public void seekTo(int msec) {
            mVideoView.seekTo(msec);
        }

        public boolean isPlaying() {
            return mVideoView.isPlaying();
        }

        public int getBufferPercentage() {
            return mVideoView.getBufferPercentage();
        }

        public boolean canPause() {
            return mVideoView.canPause();
        }

        public boolean canSeekBackward() {
            return mVideoView.canSeekBackward();
        }

        public boolean canSeekForward() {
            return mVideoView.canSeekForward();
        }

        public int getAudioSessionId() {
            return mVideoView.getAudioSessionId();
        }
    }

    /**
     * Placeholder display ad: a coloured frame saying "Publicité"; ad commands do nothing.
     */
    public static class ViewCore extends CoreFrame {

        public ViewCore(Context context) {
            super(context);
            setBackgroundColor(Color.DKGRAY);
            TextView label = new TextView(context);
            label.setText("Publicit\u00e9");
            label.setTextColor(Color.WHITE);
            addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        public void init(Activity activity, Bundle config) {
            postReady();
        }

        public void setOnErrorListenerProxy(Object listener) {
        }

        public void setOnLoadedListenerProxy(Object listener) {
        }

        public void setOnCompleteListenerProxy(Object listener) {
        }

        public void setOnMessageListenerProxy(Object listener) {
        }

        public void startAd() {
        }

        public void stopAd() {
        }

        public void pauseAd() {
        }

        public void resumeAd() {
        }

        public void skipAd() {
        }

        public void expandAd() {
        }

        public void collapseAd() {
        }

        public boolean adLinear() {
            return true;
        }

        public boolean adExpanded() {
            return false;
        }
    }
}
