package com.valbedex.arnage.common;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Loading placeholder: a spinner centred in the frame, shown until the core's view is ready.
 */
public class ProgressView extends FrameLayout
{
	public ProgressView(Context context)
	{
		super(context);
		addView(new ProgressBar(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
