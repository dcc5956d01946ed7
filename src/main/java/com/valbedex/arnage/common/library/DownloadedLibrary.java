/*
 * FileLibrary that also stores the server's Last-Modified value in persistent settings. replaceBy
 * records it after a successful copy, and delete clears it. Every instance shares one settings
 * key.
 */
package com.valbedex.arnage.common.library;

import android.app.Activity;

import com.valbedex.arnage.common.PersistentSettings;

public class DownloadedLibrary extends FileLibrary
{

	private static final String LAST_MODIFIED = "downloadedLastModified";
	PersistentSettings mSettings;

	public DownloadedLibrary(Activity activity, PersistentSettings settings, String fileName, String version)
	{
		super(activity, fileName, version);
		mSettings = settings;
	}

	public String getLastModified()
	{
		// The stored value counts only while the file is present.
		return (getFile().exists()) ? mSettings.getString(LAST_MODIFIED, null) : null;
	}

	public void replaceBy(ServerLibrary library) throws Exception
	{
		super.replaceBy(library);
		mSettings.setString(LAST_MODIFIED, library.getLastModified());
	}

	public void delete()
	{
		super.delete();
		mSettings.delete(LAST_MODIFIED);
	}

}
