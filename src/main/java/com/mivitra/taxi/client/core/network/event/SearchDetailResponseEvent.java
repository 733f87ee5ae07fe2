/*
 * Ties ResponseEvent to SearchDetailResponse, so bus subscribers can pick this reply out by class:
 * one constructor carries the parsed model and HTTP response, the other the failure.
 */
package com.mivitra.taxi.client.core.network.event;

import com.mivitra.taxi.client.core.map.SearchDetailResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchDetailResponseEvent extends ResponseEvent<SearchDetailResponse> {

    public SearchDetailResponseEvent(SearchDetailResponse model, Response response) {
        super(model, response);
    }

    public SearchDetailResponseEvent(RetrofitError retrofitError) {
        super(retrofitError);
    }
}
