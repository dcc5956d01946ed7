/*
 * Adds cache-control and user-agent headers to every Retrofit request, through one shared instance
 * that ServiceFactory installs on each adapter.
 */
package fr.synonia.nrj.rest;

import fr.synonia.nrj.util.AppInfo;
import fr.synonia.nrj.util.NetworkUtils;

import retrofit.RequestInterceptor;

final class HeaderRequestInterceptor implements RequestInterceptor {

    private static final HeaderRequestInterceptor INSTANCE = new HeaderRequestInterceptor();

    public static RequestInterceptor getInstance() {
        return INSTANCE;
    }

    private HeaderRequestInterceptor() {
    }

    @Override
    public void intercept(RequestFacade request) {

        if("radioapp".contains("dev")) {
            request.addQueryParam("test", "preprod");
        }

        // Online: short cache; offline: serve cached responses up to four weeks old
        if ((NetworkUtils.isOnline())) {
            // Online, responses may be reused for up to 60 seconds.
            String cacheControl = "public, max-age=" + 60;
            request.addHeader("Cache-Control", cacheControl);
        } else {
            // 60 * 60 * 24 * 28 is 2,419,200 seconds; only-if-cached tells OkHttp not to go to the
            // network at all.
            String cacheControl = "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28;
            request.addHeader("Cache-Control", cacheControl);
        }
        request.addHeader("User-Agent", AppInfo.getUserAgent());
    }
}
