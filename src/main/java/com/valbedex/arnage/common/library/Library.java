/*
 * Base for library sources, holding their activity.
 */
package com.valbedex.arnage.common.library;

import android.app.Activity;

public abstract class Library implements ILibrary
{
	protected Activity mActivity;

	public Library(Activity activity) { mActivity = activity; }

	public static int compareVersion(String versionA, String versionB)
	{
		// Both versions are parsed as floats; for example "2.0" against "1.5" returns 1.
		float a = Float.valueOf(versionA);
		float b = Float.valueOf(versionB);

		return (a > b) ? 1 : (a < b) ? -1 : 0;
	}
}
