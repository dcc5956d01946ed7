/*
 * Stand-in for the client of the maker's in-house CAM SDK (remote settings and push
 * registration). It answers settings from those it holds (the SharedPreferences file
 * "cam_settings", which CamHandlerService fills), else with the default given. Registering a push
 * token is a blocking HTTP POST of a form (push_type, token, action, device_id, app_id, app_name,
 * app_key) to the CAM URL, the app's string resource named "cam_url"; it succeeds when the server
 * answers 2xx.
 */
package redshift.cam;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CamClient {

    private static Context appContext;

    private final SharedPreferences settings;

    public CamClient(Context context) {
        appContext = context.getApplicationContext();
        settings = appContext.getSharedPreferences("cam_settings", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return settings.getString(key, defaultValue);
    }

    public static boolean register(CamPushType pushType, String token, CamAction action, String deviceId, int appId, String appName, String appKey) {
        return post(pushType, token, action, deviceId, appId, appName, appKey);
    }

    public static boolean sendPushToken(CamPushType pushType, String token, CamAction action, String deviceId, int appId, String appName, String appKey) {
        return post(pushType, token, action, deviceId, appId, appName, appKey);
    }

    private static boolean post(CamPushType pushType, String token, CamAction action, String deviceId, int appId, String appName, String appKey) {
        try {
            send(appContext, "push_type=" + encode(pushType.name()) + "&token=" + encode(token) + "&action=" + encode(action.name())
                    + "&device_id=" + encode(deviceId) + "&app_id=" + appId + "&app_name=" + encode(appName) + "&app_key=" + encode(appKey));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A blocking GET (form null) or POST of the form to the CAM URL; the answer's body, or an
     * IOException unless the server answers 2xx.
     */
    public static String send(Context context, String form) throws IOException {
        String camUrl = context.getString(context.getResources().getIdentifier("cam_url", "string", context.getPackageName()));
        HttpURLConnection connection = (HttpURLConnection) new URL(camUrl).openConnection();
        try {
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("CAM answered " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    public enum CamPushType {
        GCM, NokiaPushNotifications
    }

    public enum CamAction {
        REGISTER, UNREGISTER
    }
}
