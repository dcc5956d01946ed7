/*
 * Singleton Audience Manager callback that AdvertisingIdHitTask passes with its hit; it logs the
 * segment map returned for that hit and stores it through Settings2.saveSegments.
 */
package fr.synonia.nrj.tracking;

import android.util.Log;

import com.adobe.mobile.AudienceManager;
import com.crashlytics.android.Crashlytics;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.util.Settings2;

import java.util.Map;

import org.json.JSONException;

final class HitSegmentsCallback implements AudienceManager.AudienceManagerCallback<Map<String, Object>> {
    private static final HitSegmentsCallback instance = new HitSegmentsCallback();

    private HitSegmentsCallback() {
    }

    /**
     * Returns the raw callback type, which matches the signalWithData parameter it is passed to.
     */
    public static AudienceManager.AudienceManagerCallback getInstance() {
        return instance;
    }

    @Override
    public void call(Map<String, Object> item) {
        Log.e("ADB_SEGMENTS", "item " + item);
        try {
            Settings2.getInstance(BaseApplication.getAppContext()).saveSegments(item);
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
    }
}
