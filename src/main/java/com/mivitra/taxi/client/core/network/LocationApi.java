/*
 * Retrofit interface for three asynchronous GET endpoints: reverse geocoding, place autocomplete
 * and place details. Each method returns nothing and hands its parsed response to the supplied
 * Callback.
 */
package com.mivitra.taxi.client.core.network;

import com.mivitra.taxi.client.core.map.AddressResponse;
import com.mivitra.taxi.client.core.map.AutocompleteResponse;
import com.mivitra.taxi.client.core.map.SearchDetailResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface LocationApi {
    /**
     * latlng expects one "lat,lon" string, not two separate numbers.
     */
    @GET("/geocode/json")
    void addressFromLocation(
            @Query("latlng") String coordinate,
            Callback<AddressResponse> addressResponseCallback
    );

    @GET("/place/autocomplete/json")
    void autoComplete(
            @Query("location") String coordinate,
            @Query("input") String input,
            @Query("language") String lang,
            @Query("key") String key,
            Callback<AutocompleteResponse> autocompleteResponseCallback
            );

    /**
     * Looks up a single place by its reference string, in the given language and with the given
     * key.
     */
    @GET("/place/details/json")
    void detail(
            @Query("reference") String reference,
            @Query("language") String lang,
            @Query("key") String key,
            Callback<SearchDetailResponse> searchDetailResponseCallback
    );
}
