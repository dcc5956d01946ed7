/*
 * Singleton manager that finds, loads and installs a library jar on a background thread, then
 * builds an ad factory from a class inside it. init starts a LoadLibrary action through
 * loadLibrary. The action chooses between the installed copy, a pending downloaded update, the
 * bundled asset copy and a server fetch, and reports through a LibraryListener. A failed normal
 * load is retried once in recovery mode, which deletes the local copies first. On success the
 * MyLibraryListener built in init stores mCurrentLibrary, saves the version in mSettings and
 * passes the outcome to the queued Manager.Listener callbacks; getFactory and loadClass work only
 * once mCurrentLibrary is set.
 */
package com.valbedex.arnage;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.valbedex.arnage.common.Action;
import com.valbedex.arnage.common.IAdFactory;
import com.valbedex.arnage.common.ProxyUtil;
import com.valbedex.arnage.common.library.AssetLibrary;
import com.valbedex.arnage.common.library.DownloadedLibrary;
import com.valbedex.arnage.common.library.FileLibrary;
import com.valbedex.arnage.common.library.Manager;
import com.valbedex.arnage.common.library.ServerLibrary;
import com.valbedex.arnage.library.CurrentLibrary;

import java.util.ArrayList;
import java.util.List;

public class LibManager extends Manager {

    public static final String VERSION = "1.2.15";
    public static final String BUILD_DATE = "09/02/2015 14:08:42.751";
    private static final String TAG = "Arnage.LibClient";

    public interface OnLoadedListener {
        public void onLoaded();
        public void onError(String message);
    }


    /////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////// L I S T E N E R ////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////

    private interface LibraryListener {
        public void onReady(CurrentLibrary library);
        public void onError(Throwable error);
    }


    /**
     * Passes one load outcome to every listener queued by addListener. The list is set to null
     * before delivery, so an instance serves a single outcome and each queued listener is called
     * once.
     */
    private class MyLibraryListener implements LibraryListener {
        protected List<Listener> mListeners;

        public MyLibraryListener() {
            mListeners = new ArrayList<Listener>();
        }

        public void addListener(Listener listener) {
            mListeners.add(listener);
        }

        @Override
        public void onError(Throwable error) {
            List<Listener> listeners = mListeners;

            mListeners = null;
            for (Listener listener : listeners) {
                listener.onError(error);
            }
        }

        @Override
        public void onReady(CurrentLibrary library) {
            List<Listener> listeners = mListeners;

            mListeners = null;
            for (Listener listener : listeners) {
                // Success reaches each Manager.Listener as onComplete; the loaded library itself
                // is not passed on.
                listener.onComplete();
            }
        }
    }



    /////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////// L O A D   L I B R A R Y //////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////

    private class LoadLibrary extends Action {

        private LibraryListener mListener;
        /**
         * When true, loadLibrary deletes the installed and downloaded copies before reloading from
         * scratch.
         */
        private boolean mRecovery;
        /**
         * When true, loadFirstTime skips the asset and downloaded copies and goes straight to the
         * server.
         */
        private boolean mForceUpdate;
        private CurrentLibrary mLibrary;


        /**
         * The timeout comes from the caller's loadingTimeout parameter, which defaults to 15000.
         */
        private LoadLibrary(LibraryListener listener, boolean recovery, boolean forceUpdate, int timeout) {
            super(timeout);

            this.mListener = listener;
            this.mRecovery = recovery;
            this.mForceUpdate = forceUpdate;
        }


        /**
         * mLibrary is set by execute, so onReady receives the CurrentLibrary that execute created
         * and loaded.
         */
        @Override
        protected void onComplete() {
            this.mListener.onReady(this.mLibrary);
        }

        @Override
        protected void onError(Throwable error) {
            this.mListener.onError(error);
        }


        /**
         * Copies the bundled asset jar into the current library and loads it. It returns false
         * when the asset has no version (treated as missing) or when load throws. Errors from
         * getAssetLibrary or replaceBy still propagate to loadFirstTime.
         */
        protected boolean loadAssetLibrary(CurrentLibrary currentLibrary) throws Exception {
            boolean result = false;
            AssetLibrary assetLibrary;

            Log.d(TAG, "Loading library from assets.");
            assetLibrary = getAssetLibrary();
            if (assetLibrary.getVersion() != null) {
                currentLibrary.replaceBy(assetLibrary);
                try {
                    currentLibrary.load();
                    result = true;
                } catch (Throwable error) {
                    Log.e(TAG, "Asset library loading failed. ('" + error.toString() + "')", error);
                }
            } else {
                Log.e(TAG, "'stickyads-arnage.jar' missing in '/assets' directory.");
            }
            return result;

        }


        /**
         * Follows the same steps as the asset path but uses the downloaded file. A copy that fails
         * to load is deleted, so a later first install does not try it again.
         */
        protected boolean loadDownloadedLibrary(CurrentLibrary currentLibrary) throws Exception {
            boolean result = false;

            Log.d(TAG, "Loading library from downloaded file.");
            FileLibrary downloadedLibrary = getDownloadedLibrary();
            if (downloadedLibrary.getVersion() != null) {
                currentLibrary.replaceBy(downloadedLibrary);
                try {
                    currentLibrary.load();
                    result = true;
                } catch (Throwable error) {
                    downloadedLibrary.delete();
                    Log.e(TAG, "Downloaded library loading failed. ('" + error.toString() + "')", error);
                }
            }
            return result;
        }


        /**
         * Last resort: the server request carries rescue=true. Load errors are not caught here. On
         * success the server's last-modified value is stored, so getServerParameters sends it on
         * later requests.
         */
        protected boolean loadServerLibrary(CurrentLibrary currentLibrary) throws Exception {
            boolean result = false;

            Bundle params = getServerParameters();
            params.putString("rescue", "true");
            ServerLibrary serverLibrary = getServerLibrary(params, null);
            Log.d(TAG, "Loading library from server : " + serverLibrary.toString());
            if (serverLibrary.getVersion() != null) {
                currentLibrary.replaceBy(serverLibrary);
                currentLibrary.load();
                mSettings.setString("last-modified", serverLibrary.getLastModified());
                result = true;
            } else {
                Log.e(TAG, "Server library not found. (" + serverLibrary.getResponseCode() + ")");
            }

            return result;
        }

        /**
         * Installs a pending downloaded update over the current copy in the order backup, replace,
         * load, commit. Any failure after the backup records the error via setError, rolls back
         * and deletes the download. It returns false when there is no download or when the backup
         * fails, and in both cases the current copy is left untouched.
         */
        protected boolean updateLibrary(CurrentLibrary currentLibrary) throws Exception {
            boolean result = false;

            DownloadedLibrary downloadedLibrary = getDownloadedLibrary();
            if (downloadedLibrary.getVersion() != null) {
                Log.d(TAG, "Try to install downloaded file.");
                try {
                    Log.d(TAG, "Backuping previous version");
                    currentLibrary.backup();
                } catch (Throwable error) {
                    Log.e(TAG, "backup failed.", error);
                    return result;
                }
                try {
                    Log.d(TAG, "Copy new version.");
                    currentLibrary.replaceBy(downloadedLibrary);

                    currentLibrary.load();
                    // Commit comes after load, so a jar that fails to load still reaches the
                    // rollback branch.
                    currentLibrary.commit();
                    Log.d(TAG, "New version installed : " + currentLibrary.getVersion());
                    try {
                        // Storing last-modified and deleting the download are best effort; a
                        // failure here still counts as a successful install.
                        mSettings.setString("last-modified", downloadedLibrary.getLastModified());
                        downloadedLibrary.delete();
                    } catch (Throwable error) {
                        Log.w(TAG, "Downloaded library removing failed.", error);
                    }
                    result = true;
                } catch (Throwable error) {
                    setError(error.toString());
                    Log.e(TAG, "Installation failed.", error);
                    Log.d(TAG, "try to rollback.");
                    currentLibrary.rollback();
                    try {
                        Log.d(TAG, "Remove downloaded library.");
                        downloadedLibrary.delete();
                    } catch (Throwable err) {
                        Log.e(TAG, "downloaded library remove failed.", err);
                    }
                    Log.d(TAG, "rollback ok.");
                }
            }
            return result;

        }


        /**
         * Tries the sources in the order asset, downloaded, server, and stops at the first
         * success. Errors from the first two are logged and swallowed; forceUpdate skips both, and
         * server errors propagate to the caller.
         */
        protected boolean loadFirstTime(CurrentLibrary currentLibrary) throws Exception {
            boolean result = false;

            if (!mForceUpdate) {
                try {
                    result = loadAssetLibrary(currentLibrary);
                    if (result) {
                        return result;
                    }
                } catch (Throwable error) {
                    Log.e(TAG, "Library installation from asset failed.", error);
                }
                try {
                    result = loadDownloadedLibrary(currentLibrary);
                    if (result) {
                        return result;
                    }
                } catch (Throwable error) {
                    Log.e(TAG, "Updated version installation failed.", error);
                }
            }
            result = loadServerLibrary(currentLibrary);

            return result;
        }


        /**
         * Picks a strategy from the current state. With no stored version it does a first install.
         * In recovery mode it wipes the installed and downloaded copies, then does a first
         * install. Otherwise it tries a pending update and, if none was installed, loads the
         * existing copy, letting any load error propagate.
         */
        protected boolean loadLibrary(CurrentLibrary currentLibrary) throws Exception {
            boolean result = false;

            if (currentLibrary.getVersion() == null) {
                Log.d(TAG, "Loading : first time.");
                result = loadFirstTime(currentLibrary);
            } else if (mRecovery) {
                Log.d(TAG, "Loading : recovery mode.");
                FileLibrary lib = getDownloadedLibrary();
                currentLibrary.delete();
                lib.delete();
                result = loadFirstTime(currentLibrary);
            } else {
                try {
                    if (updateLibrary(currentLibrary)) {
                        Log.d(TAG, "Loading : update ok.");
                        return true;
                    }
                } catch (Throwable error) {
                    Log.w(TAG, "Update failed.", error);
                }
                // Fall back to the copy that is already installed.
                currentLibrary.load();
                result = true;
            }

            return result;
        }



        /**
         * Runs on the loader thread. The CurrentLibrary is built from the version saved by an
         * earlier successful load, so a null version sends loadLibrary down the first-install
         * path. A false result is turned into an exception.
         */
        @Override
        public void execute() throws Exception {
            String currentVersion = mSettings.getString("version", null);

            if (mActivity == null)
                throw new Exception("Library not initialized.");
            this.mLibrary = new CurrentLibrary(mActivity, "stickyads-arnage.jar", currentVersion);
            if (!loadLibrary(this.mLibrary)) {
                throw new Exception("Library loading failed.");
            }
        }

    }



    protected IAdFactory mFactory;
    /**
     * Set only after a successful load in init's listener. While it is non-null, later init calls
     * reuse it and loadClass works.
     */
    protected CurrentLibrary mCurrentLibrary;
    /**
     * Non-null while a load is running; an init call that passes a listener joins that load
     * instead of starting a new one.
     */
    protected MyLibraryListener mLibraryListener;
    protected OnLoadedListener mOnLoadedListener;

    protected boolean mRecovery = false;
    protected boolean mDisposed = false;

    /**
     * Cleared by init's listener when the load finishes, whether it succeeded or failed.
     */
    protected LoadLibrary mLoadLibraryRunnable;



    /**
     * Asks updateCore to check for a newer core. The outcome is only logged, and any throw is
     * caught, so a failed check leaves the loaded library in use.
     */
    protected void updateLibrary(final CurrentLibrary currentLibrary) {
        try {
            Log.d(TAG, "Try to update library");
            Bundle params = getServerParameters();

            currentLibrary.updateCore(params, new Manager.Listener() {
                @Override
                public void onError(Throwable error) {
                    error.printStackTrace();
                    Log.e(TAG, "Update failed.", error);
                }

                @Override
                public void onComplete() {
                    Log.d(TAG, "Update success.");
                }
            });
        } catch (Throwable error) {
            Log.e(TAG, "Update failed due to an unexpected error.", error);
        }
    }

    /**
     * Starts a LoadLibrary on a new daemon thread and replaces mLoadLibraryRunnable. In normal
     * mode the listener is wrapped so that a first failure triggers a single retry in recovery
     * mode, unless mDisposed is set. In recovery mode the caller's listener receives the error
     * directly.
     */
    protected void loadLibrary(final LibraryListener listener, boolean recovery) {
        boolean forceUpdate = mParameters.getBoolean("forceUpdate", false);
        int timeout = mParameters.getInt("loadingTimeout", 15000);

        if (recovery) {
            Log.d(TAG, "recovery mode enabled");
            mLoadLibraryRunnable = new LoadLibrary(listener, true, forceUpdate, timeout);
        } else {
            // forceUpdate is passed as false here, so only the recovery retry honours the
            // forceUpdate parameter.
            mLoadLibraryRunnable = new LoadLibrary(new LibraryListener() {
                @Override
                public void onReady(CurrentLibrary library) {
                    listener.onReady(library);
                }
                @Override
                public void onError(Throwable error) {
                    Log.e(TAG, "An error occurred while loading 'sticky-arnage' library. (" + error.toString() + ")");
                    if (mDisposed)
                        listener.onError(error);
                    else
                        loadLibrary(listener, true);
                }
            }, false, false, timeout);
        }
        Thread th = new Thread(mLoadLibraryRunnable);
        th.setName("sticky-arnage");
        th.setDaemon(true);
        th.start();
    }


    /**
     * Stores the last error and increments a counter kept as a string, so "2" becomes "3". A
     * stored count that is not numeric makes Integer.valueOf throw NumberFormatException.
     */
    protected void setError(String error) {
        mSettings.setString("last-error", error);
        Integer errorCount = Integer.valueOf(mSettings.getString("error-count", "0"));
        mSettings.setString("error-count", String.valueOf(++errorCount));
    }

    /**
     * Only the message is removed; error-count keeps its value.
     */
    protected void clearError() {
        mSettings.delete("last-error");
    }

    /**
     * Builds the bundle for server calls from the persisted error, version and last-modified
     * settings; a missing setting is put in as a null entry.
     */
    protected Bundle getServerParameters() {
        Bundle parameters = new Bundle();

        parameters.putString("last-error",
                mSettings.getString("last-error", null));
        parameters.putString("current-version",
                mSettings.getString(Manager.VERSION, null));
        parameters.putString("last-modified",
                mSettings.getString("last-modified", null));

        return parameters;
    }


    public void setOnLoadedListener(OnLoadedListener listener) {
        mOnLoadedListener = listener;
    }



    public void init(Activity activity) {
        init(activity, null, null);
    }

    public void init(Activity activity, Bundle parameters) {
        init(activity, parameters, null);
    }


    /**
     * Handles three cases. If a library is already loaded, it is initialised for this activity and
     * the listener completes at once. If a load is running and a listener is given, the listener
     * is queued. Otherwise a new MyLibraryListener is built and a load starts, which also happens
     * with a null listener during a running load. A null activity keeps the earlier activity and
     * parameters.
     */
    public void init(final Activity activity, Bundle parameters, Manager.Listener listener) {
        Log.d(TAG, "version:" + VERSION + ",build date:" + BUILD_DATE);

        if (parameters == null)
            parameters = new Bundle();

        if (activity != null) {
            setActivity(activity);
            setParameters(parameters);
        }

        if (mCurrentLibrary == null) {
            if (mLibraryListener != null && listener != null) {
                mLibraryListener.addListener(listener);
            } else {
                // parameters is reassigned above, so the anonymous class cannot capture it
                // directly; p is the final copy.
                final Bundle p = parameters;
                mLibraryListener = new MyLibraryListener() {
                    @Override
                    public void onReady(CurrentLibrary library) {
                        mLoadLibraryRunnable = null;
                        // Forwards the library's own loaded outcome to mOnLoadedListener, turning
                        // the error into its message.
                        library.setLoadedListener(new Manager.Listener() {
                            @Override
                            public void onError(Throwable error) {
                                if (mOnLoadedListener != null)
                                    mOnLoadedListener.onError(error != null ? error.getMessage() : "Unexpected error");
                            }

                            @Override
                            public void onComplete() {
                                if (mOnLoadedListener != null)
                                    mOnLoadedListener.onLoaded();
                            }
                        });
                        library.init(activity, p);
                        // A background update check runs unless the update parameter disables it
                        // or the library reports isNewVersion.
                        if (mParameters.getBoolean("update", true) && !library.isNewVersion()) {
                            updateLibrary(library);
                        }
                        String version = library.getVersion();
                        Log.i(TAG, "Sticky arnage version : " + version);
                        mSettings.setString("version", version);
                        // mCurrentLibrary is set before the queued listeners are notified, so
                        // their callbacks can already call getFactory.
                        mCurrentLibrary = library;
                        super.onReady(library);
                        // Cleared last, so a later init reuses mCurrentLibrary instead of queueing
                        // on this finished listener.
                        mLibraryListener = null;
                    }

                    @Override
                    public void onError(Throwable error) {
                        mLoadLibraryRunnable = null;
                        super.onError(error);
                        mLibraryListener = null;
                    }
                };

                if (listener != null) {
                    mLibraryListener.addListener(listener);
                }
                // The recovery parameter lets a caller start directly in recovery mode.
                loadLibrary(mLibraryListener, mParameters.getBoolean("recovery", false));
            }
        } else {
            mCurrentLibrary.init(activity, parameters);
            if (listener != null)
                listener.onComplete();
        }
    }


    public void dispose(Activity activity) {
        if (mCurrentLibrary != null) {
            try {
                mCurrentLibrary.dispose(activity);
            } catch (Exception error) {
                Log.w(TAG, error);
            }
        }
    }

    /**
     * Creates the factory on first use: the core AdFactory class is loaded from the jar,
     * instantiated through its no-arg constructor and wrapped by ProxyUtil as an IAdFactory.
     * Success clears the stored error; failure records it and rethrows.
     */
    public IAdFactory getFactory() throws Exception {
        try {
            if (mFactory == null) {
                mFactory = ProxyUtil.newInstance(loadClass("com.valbedex.arnage.core.AdFactory").newInstance(), IAdFactory.class);
            }
            clearError();
        } catch (Exception error) {
            setError(error.toString());
            throw error;
        }

        return mFactory;
    }


    protected Class<?> loadClass(String className) throws Exception {
        if (mCurrentLibrary == null) {
            throw new Exception("CoreLib not initialized.");
        }
        return mCurrentLibrary.loadClass(className);
    }



    protected static LibManager sInstance = null;


    /**
     * Created on first call by an unsynchronized null check.
     */
    public static LibManager getInstance() {
        if (sInstance == null) {
            sInstance = new LibManager();
        }
        return sInstance;
    }


}
