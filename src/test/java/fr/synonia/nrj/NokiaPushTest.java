/*
 * Tests push registration on a device that has Nokia's push service package but no Play services.
 * Once the push prompt is accepted, the app must start Nokia's service with a REGISTER intent
 * carrying the sender id. When a simulated REGISTRATION broadcast delivers an id, the app must
 * store it and send it to the stub server with the Nokia push type.
 */
package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.synonia.nrj.util.Settings2;

/**
 * On a device with Nokia's push service instead of Play services: the registration goes to
 * Nokia's service and its id to CAM as a Nokia one (PushTest shows the messages).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class NokiaPushTest {

    /**
     * Prefix of the intent actions exchanged with Nokia's service, both the outgoing REGISTER and
     * the incoming REGISTRATION.
     */
    private static final String NOKIA = "com.nokia.pushnotifications.intent.";

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void nokiaPushRegistersWithCam() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo nokia = new PackageInfo();
        nokia.packageName = "com.nokia.pushnotifications.service";
        // Installing a package under this name is all the package manager needs to report Nokia's
        // service as present.
        shadowOf(app.getPackageManager()).installPackage(nokia);
        AppTestSupport.launch();
        AppTestSupport.waitFor("the push prompt", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // The registration request is sent as a started service, so it is read from the
        // application's started services.
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(NOKIA + "REGISTER", request.getAction());
        assertEquals("com.nokia.pushnotifications.service", request.getPackage());
        assertEquals("NOKIA_SENDER_ID_1", request.getStringExtra("sender"));

        // Nokia's reply is simulated as a broadcast addressed to the app's own package.
        app.sendBroadcast(new Intent(NOKIA + "REGISTRATION").setPackage(app.getPackageName())
                .putExtra("registration_id", "nokia-id-1"));
        AppTestSupport.waitFor("the Nokia id at CAM", () -> "nokia-id-1".equals(Settings2.getInstance(app).getRegistrationId()));
        // The first registration the stub server received must carry the Nokia id and push type.
        Map<String, String> registration = support.server.pushRegistrations().get(0);
        assertEquals("nokia-id-1", registration.get("token"));
        assertEquals("NokiaPushNotifications", registration.get("push_type"));
    }
}
