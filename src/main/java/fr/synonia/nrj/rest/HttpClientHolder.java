/*
 * Holds the one OkHttpClient the REST layer shares, set up with a 10 MB disk cache under the app's
 * cache directory and 8-second connect and read timeouts.
 */
package fr.synonia.nrj.rest;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import fr.synonia.nrj.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpClientHolder {

    /**
     * Created when the class loads, so BaseApplication.getAppContext() must already return a
     * context before anything touches this class.
     */
    private static HttpClientHolder INSTANCE = new HttpClientHolder();

    public static HttpClientHolder getInstance() {
        return INSTANCE;
    }

    private final OkHttpClient client = new OkHttpClient();

    private HttpClientHolder() {
        File cacheDir = new File(BaseApplication.getAppContext().getCacheDir().getAbsolutePath(), "HttpCache");
        Cache cache = null;
        try {
            // 10 * 1024 * 1024 is 10,485,760 bytes; if creating the cache throws, the client runs
            // without one.
            cache = new Cache(cacheDir, 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(cache != null) {
            client.setCache(cache);
        }
        // Only development flavours are routed to the preprod backend
        if("radioapp".contains("dev")) {
            client.networkInterceptors().add(PreprodUrlInterceptor.getInstance());
        }
        client.setConnectTimeout(8, TimeUnit.SECONDS);
        client.setReadTimeout(8, TimeUnit.SECONDS);
    }

    public OkHttpClient getClient() {
        return client;
    }
}
