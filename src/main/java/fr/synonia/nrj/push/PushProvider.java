package fr.synonia.nrj.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import fr.synonia.nrj.push.firebase.SaveFCMIdService;
import fr.synonia.nrj.util.PackageUtils;
import fr.synonia.nrj.util.Settings2;

/**
 * The push service of the device: Google's when Play services are installed, else Nokia's, else
 * none. Registering asks that service for a registration id for the sender id; it answers with a
 * REGISTRATION intent to NRJGCMBroadcastReceiver or NRJNokiaBroadcastReceiver, whose intent
 * service then registers the id with CAM.
 */
public class PushProvider {

    public enum PushProviderType {
        GCM, NokiaPushNotifications, None
    }

    private final Context context;
    private final PushProviderType type;

    private PushProvider(Context context, PushProviderType type) {
        this.context = context;
        this.type = type;
    }

    public static PushProvider getProvider(Context context) {
        PushProviderType type = PushProviderType.None;
        if (PackageUtils.isPackageInstalled("com.google.android.gms")) {
            type = PushProviderType.GCM;
        } else if (PackageUtils.isPackageInstalled("com.nokia.pushnotifications.service")) {
            type = PushProviderType.NokiaPushNotifications;
        }
        return new PushProvider(context.getApplicationContext(), type);
    }

    public PushProviderType getType() {
        return type;
    }

    /**
     * The id stored once CAM accepted it, "" before.
     */
    public String getRegistrationId() {
        String registrationId = Settings2.getInstance(context).getRegistrationId();
        return registrationId != null ? registrationId : "";
    }

    public void register(String senderId) {
        Intent request = buildRequest("REGISTER");
        request.putExtra("sender", senderId);
        context.startService(request);
        if (type == PushProviderType.GCM) {
            // Play services also hand out a Firebase token, which is registered with CAM too.
            context.startService(new Intent(context, SaveFCMIdService.class));
        }
    }

    public void unregister() {
        context.startService(buildRequest("UNREGISTER"));
    }

    /**
     * The request goes to the push service's package; "app" names this application to it.
     */
    private Intent buildRequest(String action) {
        Intent request;
        if (type == PushProviderType.NokiaPushNotifications) {
            request = new Intent("com.nokia.pushnotifications.intent." + action);
            request.setPackage("com.nokia.pushnotifications.service");
        } else {
            request = new Intent("com.google.android.c2dm.intent." + action);
            request.setPackage("com.google.android.gms");
        }
        request.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        return request;
    }
}
