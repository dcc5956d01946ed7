/*
 * Looks up the device advertising ID through Google Play services on a background thread, then on
 * the main thread registers it with Audience Manager. Only when Settings2 holds a non-empty email
 * does it send one hit carrying that ID and the site, period and device fields, and the returned
 * segments go to HitSegmentsCallback. doInBackground and onPostExecute only delegate to
 * fetchAdvertisingId and onAdvertisingIdLoaded. The task reads AudienceTracker's static context
 * and instance, so AudienceTracker.init must have run before AudienceTracker.trackAdvertisingId
 * starts it.
 */
package fr.synonia.nrj.tracking;

import android.os.AsyncTask;
import android.util.Log;

import com.adobe.mobile.AudienceManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import java.io.IOException;
import java.util.HashMap;

class AdvertisingIdHitTask extends AsyncTask<Void, Void, String> {

    final AudienceTracker audienceTracker;

    AdvertisingIdHitTask(AudienceTracker audienceTracker) {
        this.audienceTracker = audienceTracker;
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchAdvertisingId(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onAdvertisingIdLoaded(result);
    }

    /**
     * Returns null when Play services are missing or need repair, when the lookup fails with an
     * IOException, or when getId throws; a null makes onAdvertisingIdLoaded send nothing.
     */
    protected String fetchAdvertisingId(Void... params) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            // getAdvertisingIdInfo blocks, which is why it is called from doInBackground and not
            // on the main thread.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AudienceTracker.context.getApplicationContext());
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        String id = null;
        if (adInfo != null) {
            try {
                id = adInfo.getId();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    protected void onAdvertisingIdLoaded(String advertisingId) {
        Log.e("onPostExecute", "onPostExecute" + advertisingId);
        Settings2 settings2 = Settings2.getInstance(BaseApplication.getAppContext());

        if (advertisingId != null) {
            AudienceManager.setDpidAndDpuuid("20914", advertisingId);
            if (settings2.getEmail() != null && settings2.getEmail().length() > 0) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("identification", advertisingId);
                // The common fields are filled here directly instead of through
                // AudienceTracker.sendHit, so the trackingEnabled check in sendHit does not apply
                // to this hit.
                data.put("navNomSite", AudienceTracker.instance.siteName);
                data.put("navPeriode", AudienceTracker.instance.getPeriod());
                data.put("profilDevice", AudienceTracker.context.getResources().getBoolean(R.bool.is_tablet) ? "tablet" : "mobile");
                Logger.logTrace("DMP sendHit", "sending hit : \n" + data);
                AudienceManager.signalWithData(data, HitSegmentsCallback.getInstance());
            }
        }
    }
}
