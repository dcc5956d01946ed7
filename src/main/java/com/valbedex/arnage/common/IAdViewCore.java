package com.valbedex.arnage.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * The core's display ad view (from IAdFactory.createView). Listeners cross the class loader
 * boundary as plain objects that the core calls by reflection.
 */
public interface IAdViewCore extends ActivityStub
{
	void init(Activity activity, Bundle config);

	void setOnErrorListenerProxy(Object listener);
	void setOnLoadedListenerProxy(Object listener);
	void setOnReadyListenerProxy(Object listener);
	void setOnCompleteListenerProxy(Object listener);
	void setOnMessageListenerProxy(Object listener);

	void startAd();
	void stopAd();
	void pauseAd();
	void resumeAd();
	void skipAd();
	void expandAd();
	void collapseAd();
	boolean adLinear();
	boolean adExpanded();
}
