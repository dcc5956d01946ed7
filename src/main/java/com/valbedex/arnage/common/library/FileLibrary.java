/*
 * Keeps a library file in the app's private "dex" directory and replaces it through sibling ".tmp"
 * and ".bak" files. replaceBy copies another library's stream into the temp file and renames it
 * over the current one. backup, then commit or rollback, form a sequence: backup moves the current
 * file to ".bak", commit discards the backup, and rollback moves it back. Callers must run backup
 * before rollback, or rollback throws.
 */
package com.valbedex.arnage.common.library;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valbedex.arnage.common.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileLibrary extends Library
{
	private static final String TAG = "Arnage.FileLibrary";
	protected String mFileName;
	protected String mVersion;

	public FileLibrary(Activity activity, String fileName, String version)
	{
		super(activity);
		mFileName = fileName;
		mVersion = version;
	}

	//
	// Properties
	//

	public String getVersion()
	{
		// Returns null when the file is missing. Otherwise it returns the given version, or "?.?"
		// when none was given.
		return (getFile().exists()) ? (mVersion != null) ? mVersion : "?.?" : null;
	}

	public InputStream getInputStream() throws Exception
	{
		return new FileInputStream(getFile());
	}

	//
	// Life cycle
	//

	protected File getPrivateFile(String fileName)
	{
		File privateDir = mActivity.getDir("dex", Context.MODE_PRIVATE);
		return new File(privateDir, fileName);
	}

	protected File getBackupFile()
	{
		return getPrivateFile(mFileName + ".bak");
	}

	protected File getFile()
	{
		return getPrivateFile(mFileName);
	}

	public void replaceBy(Library library) throws Exception
	{
		// Writing to the temp file first means a failed copy throws before the rename, so the
		// current file is left untouched.
		File temp = getPrivateFile(mFileName + ".tmp");
		try
		{
			Util.copyStream(library.getInputStream(), new FileOutputStream(temp));
			temp.renameTo(getFile());
			if (!getFile().exists())
				throw new Exception("replaceBy failed.");
		}
		finally // Always remove temp file
		{
			// After a successful rename the temp file no longer exists, so these calls only clean
			// up after a failed copy.
			temp.delete(); // Hard delete
			temp.deleteOnExit(); // Soft delete (on VM exit)
		}
	}

	// Move the current file to the backup file
	public void backup() throws Exception
	{
		File backup = getBackupFile();
		// Removes any earlier backup so that the ".bak" file holds only the file being moved now.
		backup.delete();
		getFile().renameTo(backup);
		// Success is judged by whether the backup exists. When there is no current file, the
		// rename fails and this throws.
		if (!backup.exists())
		{
			throw new Exception("backup : backup not exist.");
		}
	}

	// Remove the backup file
	public void commit()
	{
		File backup = getBackupFile();
		backup.delete();
		backup.deleteOnExit();
	}

	// Restore the backup file as the current file
	public void rollback() throws Exception
	{
		File backup = getBackupFile();
		if (!backup.exists())
			throw new Exception("rollback : backup not exist.");

		File file = getFile();
		backup.renameTo(file);

		if (!file.exists())
		{
			throw new Exception("rollback : backup rename failed");
		}
	}

	public void delete()
	{
		File file = getFile();
		if (file.exists()) // if exists
		{
			// A failed delete does not throw. It logs a warning and schedules deletion when the VM
			// exits.
			if (!file.delete()) // delete first
			{
				Log.w(TAG, "Delete '" + file.getAbsolutePath() + "' failed. (delete on exit)");
				file.deleteOnExit(); // or delete later
			}
		}
	}
}
