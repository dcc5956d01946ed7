/*
 * Reads and writes string values in one SharedPreferences file opened by name in private mode;
 * writes and removals use apply, so they update memory at once and reach disk in the background.
 */
package com.valbedex.arnage.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in the named private SharedPreferences.
 */
public class PersistentSettings
{
	private final SharedPreferences mPreferences;

	public PersistentSettings(Context context, String name)
	{
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defaultValue)
	{
		return mPreferences.getString(key, defaultValue);
	}

	public void setString(String key, String value)
	{
		mPreferences.edit().putString(key, value).apply();
	}

	public void delete(String key)
	{
		mPreferences.edit().remove(key).apply();
	}
}
