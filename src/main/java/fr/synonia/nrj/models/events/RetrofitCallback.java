/*
 * Adapts Retrofit request callbacks to the application event bus, so that both success and failure
 * reach subscribers as a RetrofitEvent rather than returning to the caller.
 */
package fr.synonia.nrj.models.events;

import fr.synonia.nrj.BaseApplication;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RetrofitCallback<T> implements Callback<T> {

    private final Class<T> clazz;

    public RetrofitCallback(Class<T> clazz) {

        this.clazz = clazz;

    }

    @Override public void success(T t, Response response) {

        BaseApplication.getBus().post(new RetrofitEvent<>(t, response));

    }

    @Override public void failure(RetrofitError error) {

        // A failure has no body, so the stored class goes in its place to carry the expected
        // result type.
        BaseApplication.getBus().post(new RetrofitEvent<>(clazz, error));

    }
}
