/*
 * Contract for a loaded core manager: init, version, dispose, and updates. The Proxy variants take
 * their listener as a plain Object.
 */
package com.valbedex.arnage.common.library;

import android.app.Activity;
import android.os.Bundle;

public interface ICoreManager {
	void init(Activity activity, Bundle config);

	String getVersion();

	void dispose(Activity activity);

	void setLoadedListener(Manager.Listener listener);
	void setLoadedListenerProxy(Object listener);

	void update(final Bundle parameters, final Manager.Listener listener);
	void updateProxy(final Bundle parameters, Object listeners);
}
