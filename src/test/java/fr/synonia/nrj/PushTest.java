package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.activities.SplashActivity;
import fr.synonia.nrj.util.Settings2;

/**
 * Push activated at the first start registers the Firebase token and the GCM registration id
 * with CAM; a GCM message shows its notification, whose tap opens the app and reports the push's
 * request id to CAM; each message replaces the notification, which opens with the last one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class PushTest {

    private static final String GCM = "com.google.android.c2dm.intent.";

    @Rule
    public AppTestSupport support = new AppTestSupport();

    private Application app;

    @Before
    public void installPlayServices() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    @Test
    public void activatedPushRegistersWithCamAndAMessageShowsANotificationThatOpensTheApp() throws Exception {
        Activity splash = AppTestSupport.launch();
        AppTestSupport.waitFor("the push prompt", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.push_title), prompt.getTitleView().getText().toString());
        prompt.getActionButton(DialogAction.POSITIVE).performClick();

        // Play services get the registration request; the Firebase token goes to CAM meanwhile.
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(GCM + "REGISTER", request.getAction());
        assertEquals("com.google.android.gms", request.getPackage());
        assertEquals("GCM_SENDER_ID_7", request.getStringExtra("sender"));
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        AppTestSupport.waitFor("the Firebase token at CAM", () -> registeredToken(fcmToken));
        // The splash moves on after its interstitial; the main screen is started at the end, so
        // that its player service, which clears the app's notifications when created, comes later.
        AppTestSupport.waitFor("the splash moving on", () -> shadowOf(app).peekNextStartedActivity() != null);

        // Play services answer with a registration id, which the app registers with CAM.
        app.sendBroadcast(gcmIntent("REGISTRATION").putExtra("registration_id", "gcm-id-1"));
        AppTestSupport.waitFor("the GCM id at CAM", () -> registeredToken("gcm-id-1")
                && "gcm-id-1".equals(Settings2.getInstance(app).getRegistrationId()));

        // A GCM message, replaced by a Firebase message, then by a second GCM message.
        app.sendBroadcast(gcmIntent("RECEIVE").putExtra("message", "Concert demain").putExtra("button", "Non")
                .putExtra("PushRequestId", "req-76"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTestSupport.waitFor("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());

        // A Firebase message, as the system hands it to the app's messaging service.
        Intent fcm = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("title", "Radio").putExtra("message", "Nouveau podcast");
        fcm.setComponent(app.getPackageManager().resolveService(fcm, 0).getComponentInfo().getComponentName());
        app.startService(fcm);
        AppTestSupport.waitFor("the Firebase notification", () -> "Nouveau podcast".equals(text(notifications)));

        app.sendBroadcast(gcmIntent("RECEIVE").putExtra("message", "Concert ce soir").putExtra("button", "Voir")
                .putExtra("PushRequestId", "req-77"));
        AppTestSupport.waitFor("the second GCM notification", () -> "Concert ce soir".equals(text(notifications)));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);

        // Robolectric hands out the last started activity first.
        notification.contentIntent.send();
        Activity opened = AppTestSupport.startNext();
        assertTrue(opened instanceof SplashActivity);
        assertEquals("Concert ce soir", opened.getIntent().getStringExtra("notificationMessage"));
        assertEquals("Voir", opened.getIntent().getStringExtra("notificationButton"));
        assertTrue(AppTestSupport.startNext() instanceof MainActivity);
        // The opened splash moves on to its main screen, which hands the push's extras to CAM's service.
        assertTrue(AppTestSupport.startNext() instanceof MainActivity);
        AppTestSupport.waitFor("the opening at CAM", () -> support.server.pushOpenings().contains("req-77"));
    }

    private static String text(NotificationManager notifications) {
        return String.valueOf(shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }

    private Intent gcmIntent(String action) {
        return new Intent(GCM + action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
    }

    private boolean registeredToken(String token) {
        List<Map<String, String>> registrations = support.server.pushRegistrations();
        return registrations.stream().anyMatch(form -> token.equals(form.get("token")));
    }
}
