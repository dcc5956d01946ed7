/*
 * Builds the three library sources (the server download, the downloaded file and the bundled
 * asset) from an activity and a parameters Bundle, and keeps a device id. setActivity, called
 * directly or by the constructor, creates the settings store that getUniqueId and
 * getDownloadedLibrary read. setParameters must come before getServerLibrary.
 */
package com.valbedex.arnage.common.library;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.valbedex.arnage.common.ObservableAction;
import com.valbedex.arnage.common.PersistentSettings;
import com.valbedex.arnage.common.Util;

import java.net.MalformedURLException;
import java.util.Random;

public class Manager
{
	// Preferences
	private static final String PREFERENCES_NAME = "sticky-arnage";
	protected static final String ERROR_COUNT = "error-count";
	protected static final String LAST_ERROR = "last-error";
	protected static final String LAST_MODIFIED = "last-modified";
	protected static final String VERSION = "version";
	protected static final String NEW_VERSION = "new-version";
	protected static final String CURRENT_VERSION = "current-version";

	protected Activity mActivity;
	protected Bundle mParameters;
	protected PersistentSettings mSettings;

	private String mUniqueId;

	/**
	 * Get unique ID for device
	 */
	public String getUniqueId()
	{
		// Retrieve saved id
		if (mUniqueId == null)
		{
			// The id is cached in the field, then read from settings, and only then generated and
			// saved, so it stays the same across runs.
			mUniqueId = mSettings.getString("id", null);
			if (mUniqueId == null)
			{
				mUniqueId = getUniqueId(mActivity);
				mSettings.setString("id", mUniqueId);
			}
		}
		return mUniqueId;
	}
	
	private static String getUniqueId(Context context)
	{
		String rc = "";
		// When ANDROID_ID is null or empty, it falls back to the current milliseconds, a dot and a
		// random 0–999, as in "<millis>.417".
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.equals(""))
			rc = System.currentTimeMillis() + "." + new Random().nextInt(1000);
		else
			rc = id;
		
		return rc;
	}

	public ServerLibrary getServerLibrary(Bundle query, Bundle headers) throws MalformedURLException
	{
		// An explicit "updateUrl" parameter takes precedence. Otherwise the sandbox URL is used
		// only when both "debug" and "beta" are true.
		String url = mParameters.getString("updateUrl");

		if (url == null)
		{
			if (mParameters.getBoolean("debug", false) && mParameters.getBoolean("beta", false))
				url = "https://sandbox.adserver.example/mobile/ad-library.apk";
			else
				url = "https://cdn.adserver.example/lib/ad-library.apk";
		}
		// The query is appended as URL parameters, and the headers are sent when the connection is
		// opened.
		return new ServerLibrary(mActivity, Util.addParameters(url, query), headers);
	}

	public DownloadedLibrary getDownloadedLibrary()
	{
		return new DownloadedLibrary(mActivity, mSettings, "stickyads-arnage.downloaded.apk", null);
	}

	public AssetLibrary getAssetLibrary()
	{
		return new AssetLibrary(mActivity, "stickyads-arnage.apk");
	}

	public Manager(Activity activity)
	{
		setActivity(activity);
	}

	public Activity getActivity()
	{
		return mActivity;
	}

	/**
	 * Leaves both the activity and the settings unset until setActivity is called.
	 */
	public Manager() {}

	public void setActivity(Activity activity)
	{
		mActivity = activity;

		// A null activity leaves mSettings as it was.
		if (mActivity != null)
			mSettings = new PersistentSettings(mActivity, PREFERENCES_NAME);
	}
	
	protected void setParameters(Bundle params)
	{
		mParameters = params;
	}

	public interface Listener extends ObservableAction.Listener {}
}
