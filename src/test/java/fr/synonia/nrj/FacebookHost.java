package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.android.okhttp.HttpHandler;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part for Facebook: the device's network takes the requests for Facebook's Graph host
 * to the API stand-in's /graph/, and the installed Facebook app answers a login with the token of
 * the first user of stubs/api/data/facebook.json.
 */
final class FacebookHost {

    private static final String GRAPH_HOST = "graph.facebook.com";

    private FacebookHost() {
    }

    /**
     * Has the JVM's https URLs for the Graph host open connections to the stand-in through the
     * device's own http handler (Android's, which lets a GET keep the streaming mode the SDK sets,
     * as the JVM's does not); other hosts keep the JVM's https handler. Once per JVM (its handler
     * factory can be set only once).
     */
    static synchronized void routeGraph() throws IOException {
        URL probe = new URL("https://" + GRAPH_HOST + "/");
        if (!probe.getHost().equals(probe.openConnection().getURL().getHost())) {
            return; // routed already
        }
        URL direct = new URL("https://localhost/"); // a URL made now keeps the JVM's https handler
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return GRAPH_HOST.equalsIgnoreCase(url.getHost())
                        ? new URL(null, AppTestSupport.BASE_URL + "/graph" + url.getFile(), new HttpHandler()).openConnection()
                        : new URL(direct, url.toExternalForm()).openConnection();
            }

            @Override
            protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                return GRAPH_HOST.equalsIgnoreCase(url.getHost())
                        ? openConnection(url) : new URL(direct, url.toExternalForm()).openConnection(proxy);
            }

            @Override
            protected int getDefaultPort() {
                return 443;
            }
        });
    }

    /**
     * Answers the Facebook login that the activity started as the Facebook app does when its user
     * accepts: the SDK's FacebookActivity returns the user's token, granting the permissions asked.
     */
    static void answerLogin(Activity activity) {
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        JsonObject user = firstUser();
        Date expires = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60));
        AccessToken token = new AccessToken(user.get("access_token").getAsString(),
                ReflectionHelpers.callInstanceMethod(request, "getApplicationId"),
                user.getAsJsonObject("profile").get("id").getAsString(),
                ReflectionHelpers.<Collection<String>>callInstanceMethod(request, "getPermissions"), null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, expires, new Date(), expires);
        Parcelable result = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(request.getClass().getClassLoader(),
                "com.facebook.login.LoginClient$Result"), "createTokenResult",
                ClassParameter.from(request.getClass(), request), ClassParameter.from(AccessToken.class, token));
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", result));
    }

    private static JsonObject firstUser() {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/api/data/facebook.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("users").get(0).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
