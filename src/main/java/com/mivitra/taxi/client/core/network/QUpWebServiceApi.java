package com.mivitra.taxi.client.core.network;

import com.mivitra.taxi.client.core.model.FleetResponse;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * REST calls to the dispatch server.
 */
public interface QUpWebServiceApi {
    /**
     * The body carries {fleetId}.
     */
    @POST("/api/verifyFleetCode")
    void verifyFleetCode(
            @Body HashMap<String, Object> body,
            Callback<FleetResponse> callback
    );
}
