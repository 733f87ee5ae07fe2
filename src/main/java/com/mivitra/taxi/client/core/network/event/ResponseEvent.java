package com.mivitra.taxi.client.core.network.event;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Bus event for a Retrofit call: the parsed model with its HTTP response, or the error.
 */
public class ResponseEvent<T> {

    private T modelData;
    private Response response;
    private RetrofitError error;

    public ResponseEvent(T modelData, Response response) {
        this.modelData = modelData;
        this.response = response;
    }

    public ResponseEvent(RetrofitError error) {
        this.error = error;
    }

    /**
     * Null when the call failed.
     */
    public T getModelData() {
        return modelData;
    }
}
