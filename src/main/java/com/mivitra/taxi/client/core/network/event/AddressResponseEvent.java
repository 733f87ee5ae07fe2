/*
 * Carries the result of an address lookup as a SearchDetail: one constructor takes the parsed
 * result and its Retrofit response, the other a Retrofit error.
 */
package com.mivitra.taxi.client.core.network.event;

import com.mivitra.taxi.client.core.map.SearchDetail;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddressResponseEvent extends ResponseEvent<SearchDetail> {

    public AddressResponseEvent(SearchDetail locationDetailResult, Response mResponse) {
        super(locationDetailResult, mResponse);
    }

    public AddressResponseEvent(RetrofitError retrofitError) {
        super(retrofitError);
    }
}
