/*
 * Ties ResponseEvent to FourSquareResponse, so bus subscribers can pick this reply out by class:
 * one constructor carries the parsed model and HTTP response, the other the failure.
 */
package com.mivitra.taxi.client.core.network.event;

import com.mivitra.taxi.client.core.map.FourSquareResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FourSquareResponseEvent extends ResponseEvent<FourSquareResponse> {

    public FourSquareResponseEvent(FourSquareResponse model, Response response) {
        super(model, response);
    }

    public FourSquareResponseEvent(RetrofitError retrofitError) {
        super(retrofitError);
    }
}
