/*
 * Activity that plays a video ad from the videoURL config entry, using an AdVideo wrapper around a
 * VideoView. onCreate wires player errors to onFatalError, playback milestones and ad messages to
 * fireBenchEvent, and completion to onFinish. It then sets autoPlay and activityOwner in the
 * config and hands it to the wrapper. Any setup failure, including a missing URL, goes to
 * onFatalError, and getActivityStub exposes the AdVideo to the base class.
 */
package com.valbedex.arnage;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valbedex.arnage.common.ActivityStub;
import com.valbedex.arnage.common.IAdVideo;

public class VideoActivity extends AbstractActivity {

    /**
     * Stays null if setup fails before it is created, and getActivityStub then returns null.
     */
    protected AdVideo mAdVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Bundle config = getConfig();
            String s = config.getString("videoURL");

            if (s == null || s.length() == 0) {
                throw new Exception("'videoURL' property missing.");
            }

            VideoView vv = new VideoView(this);

            vv.setVideoURI(Uri.parse(s));


            mAdVideo = new AdVideo(this, vv);

            mAdVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    onFatalError(String.format("what:%d,extra:%d", what, extra));
                    // Returning false tells MediaPlayer the error was not handled, so it also
                    // calls the completion listener, which runs onFinish.
                    return false;
                }
            });

            mAdVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    fireBenchEvent("AdVideo::onPrepared");
                }
            });

            mAdVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    fireBenchEvent("AdVideo::onComplete");
                    onFinish();
                }
            });

            mAdVideo.setOnMessageListener(new IAdVideo.OnMessageListener() {
                @Override
                public void onMessage(String name, Object data) {
                    fireBenchEvent(name);
                }
            });

            mAdVideo.setBackgroundColor(0);

            mAdVideo.setMediaController(new MediaController(this));

            mAdVideo.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            0));

            // These flags are written into the shared config bundle before AdVideo.init reads it.
            config.putBoolean("autoPlay", true);
            config.putBoolean("activityOwner", true);
            mAdVideo.init(this, config);
            setContentView(mAdVideo);
        } catch (Throwable error) {
            error.printStackTrace();
            onFatalError(error.getMessage());
        }
    }


    @Override
    protected ActivityStub getActivityStub() {
        return mAdVideo;
    }

}
