/*
 * Builds Retrofit service implementations for a given interface, wiring each one to the shared
 * OkHttpClient, a Gson converter with the app's custom type adapters and the shared header
 * interceptor. createService may be called repeatedly, and each call produces a fresh RestAdapter
 * bound to the endpoint passed in.
 */
package fr.synonia.nrj.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import fr.synonia.nrj.json.AppInfosTypeAdapter;
import fr.synonia.nrj.json.AppTypeAdapter;
import fr.synonia.nrj.json.FrequenciesTypeAdapter;
import fr.synonia.nrj.json.FrequencyTypeAdapter;
import fr.synonia.nrj.json.GenreTypeAdapter;
import fr.synonia.nrj.json.PlaylistTypeAdapter;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.models.App;
import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.Frequencies;
import fr.synonia.nrj.models.Frequency;
import fr.synonia.nrj.models.Genre;
import fr.synonia.nrj.models.Playlist;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class ServiceFactory<S> {

    private final Class<S> serviceClass;

    private OkHttpClient okHttpClient;

    public ServiceFactory(Class<S> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public static <S> ServiceFactory<S> create(Class<S> serviceClass) {
        return new ServiceFactory<>(serviceClass);
    }

    public S createService(String serviceEndpoint) {

        // The field is reassigned on every call and only ever holds the shared client, so services
        // from any factory share one cache, one set of timeouts and one interceptor list.
        okHttpClient = HttpClientHolder.getInstance().getClient();

        Logger.logWarning("INTERCEPTORS", "" + okHttpClient.networkInterceptors().size());

        RestAdapter.Builder builder;

        builder = new RestAdapter.Builder().setEndpoint(serviceEndpoint).setLogLevel(RestAdapter.LogLevel.NONE);

        // The quoted 'Z' is matched as a literal letter, not parsed as a zone, so such timestamps
        // are read in the device's default time zone.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .registerTypeAdapter(Frequency.class, new FrequencyTypeAdapter())
                .registerTypeAdapter(Frequencies.class, new FrequenciesTypeAdapter())
                .registerTypeAdapter(App.class, new AppTypeAdapter())
                .registerTypeAdapter(AppInfos.class, new AppInfosTypeAdapter())
                .registerTypeAdapter(Genre.class, new GenreTypeAdapter())
                .registerTypeAdapter(Playlist.class, new PlaylistTypeAdapter())
                .create();

        builder.setConverter(new GsonConverter(gson));
        builder.setClient(new OkClient(okHttpClient));
        builder.setRequestInterceptor(HeaderRequestInterceptor.getInstance());

        // Retrofit generates a proxy implementing serviceClass, which must therefore be an
        // interface such as MTSAPI.
        return builder.build().create(serviceClass);
    }

}
