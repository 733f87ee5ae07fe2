/*
 * Ties ResponseEvent to AutocompleteResponse, so bus subscribers can pick this reply out by class:
 * one constructor carries the parsed model and HTTP response, the other the failure.
 */
package com.mivitra.taxi.client.core.network.event;

import com.mivitra.taxi.client.core.map.AutocompleteResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AutocompleteResponseEvent extends ResponseEvent<AutocompleteResponse> {

    public AutocompleteResponseEvent(AutocompleteResponse model, Response response) {
        super(model, response);
    }

    public AutocompleteResponseEvent(RetrofitError retrofitError) {
        super(retrofitError);
    }
}
