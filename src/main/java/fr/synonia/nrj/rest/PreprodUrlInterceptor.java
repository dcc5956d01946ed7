/*
 * Rewrites each outgoing request to add test=preprod to its URL, as a singleton network
 * interceptor that HttpClientHolder can add to the shared client.
 */
package fr.synonia.nrj.rest;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

final class PreprodUrlInterceptor implements Interceptor {

    private static final PreprodUrlInterceptor INSTANCE = new PreprodUrlInterceptor();

    public static Interceptor getInstance() {
        return INSTANCE;
    }

    private PreprodUrlInterceptor(){}

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!"radioapp".contains("dev")) {
            return chain.proceed(request);
        } else {
            final Request.Builder builder = request.newBuilder();
            // The suffix is joined with &, which relies on the URL already having a query; every
            // MTSAPI path starts one with ?act=.
            builder.url(String.format("%s%s", request.url(), "&test=preprod"));
            return chain.proceed(builder.build());
        }
    }
}
