package com.mivitra.taxi.client.core.network;

import com.mivitra.taxi.client.core.map.FourSquareResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Foursquare venue search, relative to https://api.foursquare.com/v2/.
 */
public interface FourSquareApi {
    /**
     * ll is "lat,lng" and v the API version date as yyyyMMdd.
     */
    @GET("/venues/search")
    void searchByName(
            @Query("ll") String coordinates,
            @Query("client_id") String clientId,
            @Query("client_secret") String clientSecret,
            @Query("v") String version,
            @Query("query") String query,
            Callback<FourSquareResponse> callback
    );
}
