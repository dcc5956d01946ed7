/*
 * Host-facing contract of a display ad: the host sets its listeners, drives the ad with start,
 * stop, pause, resume, skip, expand and collapse commands, and asks whether it is linear and
 * expanded. As an ActivityStub it also gets the activity callbacks.
 */
package com.valbedex.arnage.common;

/**
 * Embeddable display ad, as seen by the host.
 */
public interface IAdView extends ActivityStub
{
	/**
	 * Callbacks
	 */
	public interface OnErrorListener
	{
		void onError(int type, String message);
	}
	public interface OnReadyListener
	{
		void onReady();
	}
	public interface OnCompleteListener
	{
		void onComplete();
	}
	public interface OnMessageListener
	{
		void onMessage(String action, Object value);
	}
	public interface OnLoadedListener
	{
	}

	/**
	 * listeners
	 */
	void setOnErrorListener(OnErrorListener onErrorListener);
	void setOnLoadedListener(OnLoadedListener onLoadedListener);
	void setOnReadyListener(OnReadyListener onReadyListener);
	void setOnCompleteListener(OnCompleteListener onCompleteListener);
	void setOnMessageListener(OnMessageListener onMessageListener);

	/**
	 * Ad commands
	 */
	void startAd();
	void stopAd();
	void pauseAd();
	void resumeAd();
	void skipAd();
	void expandAd();
	void collapseAd();
	/**
	 * State queries, not commands.
	 */
	boolean adLinear();
	boolean adExpanded();
}
