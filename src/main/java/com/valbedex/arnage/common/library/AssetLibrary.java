/*
 * Library source backed by a file bundled in the app's assets.
 */
package com.valbedex.arnage.common.library;

import android.app.Activity;

import java.io.InputStream;

public class AssetLibrary extends Library
{
	private String mFileName;

	public AssetLibrary(Activity activity, String fileName)
	{
		super(activity);
		mFileName = fileName;
	}

	public String getVersion() throws Exception
	{
		boolean find = false;

		// Search asset file
		for(String filename : mActivity.getAssets().list(""))
			if (filename.equals(mFileName))
			{
				find = true;
				break;
			}
		// The version is reported as "1.0" only when an entry in the asset root matches the name
		// exactly; otherwise it is null.
		return (find) ? "1.0" : null;
	}

	public InputStream getInputStream() throws Exception
	{
		return mActivity.getAssets().open(mFileName);
	}
}
