/*
 * Host-facing contract of an ad component: the host sets its listeners, calls init with its
 * activity and parameters and dispose to release it, and reports player events, cue points,
 * container size and volume. As an ActivityStub it also receives the activity callbacks, whose
 * return value tells the activity whether to run its framework default.
 */
package com.valbedex.arnage.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * Ad component driven by a host player, as seen by the host.
 */
public interface IAdComponent extends ActivityStub
{
	/**
	 * Callbacks
	 */
	public interface OnComponentListener
	{
	}
	public interface OnRequestPlayerListener
	{
	}
	public interface OnLoadingListener
	{
		void onLoadSucceeded(Object info);
		void onLoadFailed(Object reason);
	}
	public interface PreventDefaultCallback
	{
	}

	/**
	 * listeners
	 */
	void setOnComponentListener(OnComponentListener listener);
	void setOnRequestPlayerListener(OnRequestPlayerListener listener);
	void setOnLoadingListener(OnLoadingListener listener);

	void init(Activity activity, Bundle parameters);
	void dispose();

	/**
	 * Player events
	 */
	void onPlayerStart(PreventDefaultCallback callback);
	void onPlayerStateChanged(String state);
	/**
	 * The shorter overloads leave out the params Bundle, the callback or both.
	 */
	void onPlayerStateChanged(String state, Bundle params);
	void onPlayerStateChanged(String state, PreventDefaultCallback callback);
	void onPlayerStateChanged(String state, Bundle params, PreventDefaultCallback callback);
	void onAdContainerSizeChanged(int width, int height, String mode);
	void onVolumeLevelChanged(float level);
	void addCuePoint(Bundle cuePoint);
	void removeCuePoint(int offset);
}
