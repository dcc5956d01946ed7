// Stand-in for the ad core that the com.valbedex.arnage library downloads or loads from assets:
// its entry class, reached only by name through the library's DexClassLoader and ProxyUtil.
// Framework classes only: the core's class loader sees the platform, never the app.
package com.valbedex.arnage.core;

import android.app.Activity;
import android.os.Bundle;

import java.lang.reflect.Method;

/**
 * Core manager: nothing to load or update, so listeners complete at once.
 */
public class LibManager {

    public String getVersion() {
        return "1.0";
    }

    public void init(Activity activity, Bundle config) {
    }

    public void setLoadedListenerProxy(Object listener) {
        call(listener, "onComplete", new Class<?>[0]);
    }

    public void updateProxy(Bundle parameters, Object listener) {
        call(listener, "onComplete", new Class<?>[0]);
    }

    public void dispose(Activity activity) {
    }

    /**
     * Calls a client listener, whose types this loader cannot see, by name; no listener, no call.
     */
    static void call(Object listener, String name, Class<?>[] types, Object... args) {
        if (listener == null) {
            return;
        }
        try {
            Method method = listener.getClass().getMethod(name, types);
            // Client listeners are often anonymous classes, not accessible from here.
            method.setAccessible(true);
            method.invoke(listener, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
