package fr.synonia.nrj.models.events;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The result of a Retrofit call sent on the bus by RetrofitCallback: the body and response of a
 * success, or the expected body class and the error of a failure.
 */
public class RetrofitEvent<T> {

    private final T body;
    private final Response response;
    private final Class<T> type;
    private final RetrofitError error;

    public RetrofitEvent(T body, Response response) {
        this.body = body;
        this.response = response;
        this.type = null;
        this.error = null;
    }

    public RetrofitEvent(Class<T> type, RetrofitError error) {
        this.body = null;
        this.response = error.getResponse();
        this.type = type;
        this.error = error;
    }

    public T getBody() {
        return body;
    }

    public Response getResponse() {
        return response;
    }

    public Class<T> getType() {
        return type;
    }

    public RetrofitError getError() {
        return error;
    }
}
