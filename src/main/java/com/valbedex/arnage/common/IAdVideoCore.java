package com.valbedex.arnage.common;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;

/**
 * The core's video ad player (from IAdFactory.createVideo). Listeners cross the class loader
 * boundary as plain objects: the MediaPlayer ones are framework types, the others are called by
 * reflection.
 */
public interface IAdVideoCore extends MediaController.MediaPlayerControl, ActivityStub
{
	void init(Activity activity, Bundle config);

	void setOnReadyListenerProxy(Object listener);
	void setOnErrorListenerProxy(Object listener);
	void setOnPreparedListenerProxy(Object listener);
	void setOnCompletionListenerProxy(Object listener);
	void setOnMessageListenerProxy(Object listener);

	void setMediaController(MediaController controller);
	void setVideoURI(Uri uri);
	void setVideoPath(String path);
	void stopPlayback();
}
