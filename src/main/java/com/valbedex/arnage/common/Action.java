package com.valbedex.arnage.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeoutException;

/**
 * Work run on its own thread (new Thread(action)). execute() runs on that thread; its outcome is
 * then delivered once on the UI thread: onComplete, or onError with the thrown error, or with a
 * TimeoutException when execute() has not returned within the timeout.
 */
public abstract class Action implements Runnable
{
	private final int mTimeout;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDelivered = false;

	public Action(int timeout)
	{
		mTimeout = timeout;
	}

	public abstract void execute() throws Exception;

	protected void onComplete() {}

	protected void onError(Throwable error) {}

	@Override
	public void run()
	{
		Runnable timeout = new Runnable()
		{
			@Override
			public void run()
			{
				deliver(new TimeoutException("Action timed out after " + mTimeout + " ms."));
			}
		};
		mHandler.postDelayed(timeout, mTimeout);

		Throwable error = null;
		try
		{
			execute();
		}
		catch (Throwable e)
		{
			error = e;
		}
		mHandler.removeCallbacks(timeout);

		final Throwable result = error;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				deliver(result);
			}
		});
	}

	// Runs on the UI thread only, so the first outcome wins without locking.
	private void deliver(Throwable error)
	{
		if (mDelivered)
			return;
		mDelivered = true;
		if (error == null)
			onComplete();
		else
			onError(error);
	}
}
