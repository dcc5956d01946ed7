/*
 * Video ad contract that combines MediaController playback control with ActivityStub. It is
 * initialised with an activity and a config Bundle, takes listeners for messages, readiness and
 * the MediaPlayer completion, prepared and error events, and plays from a path or URI.
 */
package com.valbedex.arnage.common;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;

public interface IAdVideo extends MediaController.MediaPlayerControl, ActivityStub
{
	void init(Activity activity, Bundle config);

	/**
	 * Callbacks
	 */
	public interface OnMessageListener
	{
		/**
		 * Receives an action name with an untyped value.
		 */
		void onMessage(String action, Object value);
	}
	public interface OnReadyListener
	{
		void onReady();
	}
	
	/**
	 * listeners
	 */
	void setOnMessageListener(OnMessageListener onMessageListener);
	void setOnReadyListener(OnReadyListener onReadyListener);
	void setMediaController(MediaController controller);
	void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletion);
	void setOnPreparedListener(MediaPlayer.OnPreparedListener onPrepared);
	void setOnErrorListener(MediaPlayer.OnErrorListener onError);
	
	/**
	 * MediaPlayer interface
	 */
	void setVideoPath(String path);
	void setVideoURI(Uri uri);
	void stopPlayback();
}
