/*
 * Stand-in for the service of the maker's in-house CAM SDK (remote settings). It answers settings
 * through one CamClient, from those it holds (the SharedPreferences file "cam_settings"), else
 * with the default given. Its status is "OK" when it holds settings, "EMPTY" when it holds none.
 * Activities may bind to it.
 */
package redshift.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import redshift.cam.CamClient;

public class CamHandlerService extends Service {

    private static CamHandlerService instance;

    private CamClient client;
    private SharedPreferences settings;

    public static synchronized CamHandlerService getInstance(Context context) {
        if (instance == null) {
            instance = new CamHandlerService();
            instance.client = new CamClient(context);
            instance.settings = context.getApplicationContext().getSharedPreferences("cam_settings", Context.MODE_PRIVATE);
        }
        return instance;
    }

    public static CamClient getClient(Context context) {
        return getInstance(context).client;
    }

    public String getStatus() {
        return settings.getAll().isEmpty() ? "EMPTY" : "OK";
    }

    public String getString(String key, String defaultValue) {
        return client.getString(key, defaultValue);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
