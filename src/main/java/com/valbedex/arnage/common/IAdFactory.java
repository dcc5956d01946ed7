package com.valbedex.arnage.common;

import android.content.Context;
import android.widget.VideoView;

public interface IAdFactory
{
	/**
	 * Create a new ad component
	 */
	IAdComponentCore createComponent(Context context);
	
	/**
	 * Create a new ad view
	 */
	IAdViewCore createView(Context context);
	
	/**
	 * Create a new ad video
	 */
	IAdVideoCore createVideo(Context context, VideoView videoView);
}
