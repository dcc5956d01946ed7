/*
 * Runs on a worker thread to fetch the current Firebase token, store it through Settings2 and
 * register it with CamClient, using the app's configured application id and key and the package
 * name as the user id.
 */
package fr.synonia.nrj.push.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import redshift.cam.CamClient;
import redshift.cam.DeviceIdProvider;

public class SaveFCMIdService extends IntentService {

    private static final String TAG = SaveFCMIdService.class.getSimpleName();

    public SaveFCMIdService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Every exception is logged, but a failed save or registration is not retried here.
        try {
            String notificationToken = FirebaseInstanceId.getInstance().getToken();

            // The token is stored locally before the remote call, so a failed registration still
            // leaves it saved.
            Settings2.getInstance(SaveFCMIdService.this).saveFcmToken(SaveFCMIdService.this, notificationToken);

            int camApplicationId = getResources().getInteger(R.integer.cam_application_id);
            String camApplicationKey = getString(R.string.cam_application_key);
            String camUserId = getPackageName();
            boolean registered = CamClient.sendPushToken(CamClient.CamPushType.GCM, notificationToken, CamClient.CamAction.REGISTER, DeviceIdProvider.getDeviceId(SaveFCMIdService.this), camApplicationId, camUserId, camApplicationKey);
            // The outcome is only logged; nothing else reads registered.
            Logger.logInfo("REGISTERED : ", registered ? "YES" : "NO");
        } catch (Exception ex) {
            Log.e(TAG, "FCM token save or push registration failed", ex);
        }

    }
}
