/*
 * Stand-in for the service of the maker's in-house CAM SDK (remote settings and push openings).
 * When created, it loads the app's settings (a JSON object) from the CAM URL in the background and
 * stores each, as a string, in the SharedPreferences file "cam_settings", which the instance of
 * getInstance and its CamClient answer from, else with the default given. Its status is "OK" when
 * it holds settings, "EMPTY" when it holds none. Bound with an intent carrying "PushRequestId" (the
 * extras of an opened push notification), it reports that opening to the CAM URL.
 */
package redshift.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;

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
    public void onCreate() {
        super.onCreate();
        new Thread(() -> {
            try {
                JSONObject loaded = new JSONObject(CamClient.send(this, null));
                SharedPreferences.Editor editor = getSharedPreferences("cam_settings", Context.MODE_PRIVATE).edit();
                for (Iterator<String> keys = loaded.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    editor.putString(key, loaded.getString(key));
                }
                editor.commit();
            } catch (IOException | JSONException e) {
                Log.w("CamHandlerService", "settings not loaded", e);
            }
        }).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        String requestId = intent.getStringExtra("PushRequestId");
        if (requestId != null) {
            new Thread(() -> {
                try {
                    CamClient.send(this, "push_request_id=" + URLEncoder.encode(requestId, "UTF-8"));
                } catch (IOException e) {
                    Log.w("CamHandlerService", "push opening not reported", e);
                }
            }).start();
        }
        return new Binder();
    }
}
