package com.valbedex.arnage.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * The core's ad component (from IAdFactory.createComponent). Listeners and callbacks cross the
 * class loader boundary as plain objects that the core calls by reflection.
 */
public interface IAdComponentCore extends ActivityStub
{
	void init(Activity activity, Bundle config);
	void dispose();

	void setOnComponentListenerProxy(Object listener);
	void setOnRequestPlayerListenerProxy(Object listener);
	void setOnLoadingListenerProxy(Object listener);

	void onPlayerStartProxy(Object callback);
	void onPlayerStateChangedProxy(String state, Bundle params, Object callback);
	void onAdContainerSizeChanged(int width, int height, String mode);
	void onVolumeLevelChanged(float level);
	void addCuePoint(Bundle cuePoint);
	void removeCuePoint(int offset);
}
