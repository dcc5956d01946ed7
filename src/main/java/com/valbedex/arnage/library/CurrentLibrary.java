package com.valbedex.arnage.library;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.valbedex.arnage.common.ProxyUtil;
import com.valbedex.arnage.common.library.FileLibrary;
import com.valbedex.arnage.common.library.ICoreManager;
import com.valbedex.arnage.common.library.Library;
import com.valbedex.arnage.common.library.Manager;

import dalvik.system.DexClassLoader;

import java.io.File;

public class CurrentLibrary extends FileLibrary {
	private static final String TAG = "Arnage.CurrentLibrary";
	private DexClassLoader mClassLoader;
	private ICoreManager mLibManagerCore;
	private boolean mNewVersion = false;

	public CurrentLibrary(Activity activity, String version, String hash) {
		super(activity, version, hash);
	}

	@Override
	public String toString() {
		return this.getFile().getAbsolutePath() + "," + this.getFile().exists();
	}

	public DexClassLoader getClassLoader() {
		return mClassLoader;
	}

	public void updateCore(Bundle data, Manager.Listener callback)
			throws Exception {
		if (mLibManagerCore == null) {
			throw new Exception("Core library not loaded.");
		}

		mLibManagerCore.updateProxy(data, callback);
	}

	@Override
	public void rollback() throws Exception {
		super.rollback();

		mNewVersion = false;
	}

	protected File getOptimizedDexOutputFile() {
		return mActivity.getDir("outdex", 0);
	}

	private static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	@Override
	public void replaceBy(Library otherLib) throws Exception {
		super.replaceBy(otherLib);

		File dexOutputDir = this.getOptimizedDexOutputFile();
		// Drops the optimized output so the next load does not reuse it for the replaced file.
		deleteRecursively(dexOutputDir);

		mNewVersion = true;
	}

	/**
	 * Classes are loaded from the library file, with the system class loader's parent as the
	 * delegation parent, so the app's own classpath is not consulted for them. Optimized dex
	 * output goes to the private "outdex" directory.
	 */
	public void load() throws Exception {
		DexClassLoader classLoader = new DexClassLoader(
				this.getFile().getAbsolutePath(), this
						.getOptimizedDexOutputFile().getAbsolutePath(), null,
				ClassLoader.getSystemClassLoader().getParent());

		Class<?> libManagerClazz;

		Object libManager;
		libManagerClazz = classLoader
				.loadClass("com.valbedex.arnage.core.LibManager");
		libManager = libManagerClazz.newInstance();

		// LibManager comes from a separate class loader, so it is reached through an ICoreManager
		// proxy rather than cast to the app's type.
		mLibManagerCore = ProxyUtil.newInstance(libManager, ICoreManager.class);

		// The version reported by the loaded core replaces the one given to the constructor.
		mVersion = mLibManagerCore.getVersion();
		mClassLoader = classLoader;
	}

	public void init(Activity activity, Bundle info) {
		Bundle clonedInfo = new Bundle(info);
		// The flag is passed once and then cleared, so only the first init after replaceBy reports
		// newVersion as true.
		clonedInfo.putBoolean("newVersion", mNewVersion);
		mNewVersion = false;

		mLibManagerCore.init(activity, clonedInfo);
	}

	public void setLoadedListener(Manager.Listener listener) {
		try {
			mLibManagerCore.setLoadedListenerProxy(listener);
		} catch (Throwable e) {
			Log.w(TAG,
					"Listening library loaded state not available. Please update the ValbeDex Arnage SDK.");

			// A core without this method throws here; the listener is completed at once so the
			// caller is not left waiting.
			listener.onComplete();
		}
	}

	public boolean isNewVersion() {
		return mNewVersion;
	}

	public Class<?> loadClass(String className) throws ClassNotFoundException {
		return mClassLoader.loadClass(className);
	}

	public void dispose(Activity activity) throws Exception {
		if (mLibManagerCore != null) {
			try {
				mLibManagerCore.dispose(activity);
			} catch (Throwable e) {
				throw new Exception(e);
			}
		}

		// Reached only when dispose succeeds or no core was loaded; a failure is rethrown wrapped
		// and the class loader is kept.
		mClassLoader = null;
	}
}
