package com.valbedex.arnage.common;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared record of named events, each with its time in ms since the last clear (or creation).
 * toString() dumps them as "name:ms" separated by commas.
 */
public class Benchmark
{
	private static Benchmark sInstance;
	private final List<String> mEvents = new ArrayList<String>();
	private long mStart = SystemClock.elapsedRealtime();

	public static Benchmark getInstance()
	{
		if (sInstance == null)
			sInstance = new Benchmark();
		return sInstance;
	}

	public void clear()
	{
		mEvents.clear();
		mStart = SystemClock.elapsedRealtime();
	}

	public void recEvent(String name)
	{
		mEvents.add(name + ":" + (SystemClock.elapsedRealtime() - mStart));
	}

	@Override
	public String toString()
	{
		return TextUtils.join(",", mEvents);
	}
}
