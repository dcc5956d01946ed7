package com.valbedex.arnage.common;

/**
 * Contract of an asynchronous action's observer.
 */
public interface ObservableAction
{
	public interface Listener
	{
		void onComplete();
		void onError(Throwable error);
	}
}
