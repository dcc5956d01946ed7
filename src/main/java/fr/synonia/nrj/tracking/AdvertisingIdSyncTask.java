/*
 * Fetches the advertising ID off the main thread in the same way as AdvertisingIdHitTask, then
 * takes two independent steps when the lookup finishes. A non-null ID is registered with Audience
 * Manager and sent in a hit whose segments go to SyncSegmentsCallback, with no email condition.
 * Then, if the user is logged in, the salted SHA-1 of the email is registered as a second
 * identifier and AudienceTracker.sendProfile is called. AudienceTracker's constructor starts this
 * task, so it runs once for every tracker that is built.
 */
package fr.synonia.nrj.tracking;

import android.os.AsyncTask;
import android.util.Log;

import com.adobe.mobile.AudienceManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.Settings2;
import fr.synonia.nrj.util.StringUtils;
import fr.redshift.nrjmaurice.R;

import java.io.IOException;
import java.util.HashMap;

class AdvertisingIdSyncTask extends AsyncTask<Void, Void, String> {

    final AudienceTracker audienceTracker;

    AdvertisingIdSyncTask(AudienceTracker audienceTracker) {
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

    protected String fetchAdvertisingId(Void... params) {
        AdvertisingIdClient.Info adInfo = null;
        try {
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
        Settings2 settings2 = Settings2.getInstance(AudienceTracker.context);

        if (advertisingId != null) {
            AudienceManager.setDpidAndDpuuid("20914", advertisingId);
            HashMap<String, Object> data = new HashMap<>();
            data.put("identification", advertisingId);
            data.put("navNomSite", AudienceTracker.instance.siteName);
            data.put("navPeriode", AudienceTracker.instance.getPeriod());
            data.put("profilDevice", AudienceTracker.context.getResources().getBoolean(R.bool.is_tablet) ? "tablet" : "mobile");
            Logger.logTrace("DMP sendHit", "sending hit : \n" + data);
            AudienceManager.signalWithData(data, SyncSegmentsCallback.getInstance());
        }

        // This step runs even when the advertising ID was null, so a logged-in profile is still
        // sent without Play services.
        if (settings2.isLoggedIn()) {
            String hashedEmail = StringUtils.sha1Salted(settings2.getEmail());
            // sha1Salted can return null here, and in that case neither the hashed identifier nor
            // the profile is sent.
            if (hashedEmail != null) {
                AudienceManager.setDpidAndDpuuid("YOUR_DPID", hashedEmail);
                // sendProfile hashes the same email again itself and routes the profile through
                // sendHit, which uses SegmentsCallback.
                AudienceTracker.instance.sendProfile();
            }
        }
    }
}
