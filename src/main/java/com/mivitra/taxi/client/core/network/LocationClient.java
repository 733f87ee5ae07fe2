/*
 * Location lookups that return nothing and deliver their results asynchronously.
 */
package com.mivitra.taxi.client.core.network;

public interface LocationClient {
    void autoComplete(double lat, double lon, String query);
    void detail(String reference);
    void addressFromLocation(double latitude, double longitude);
}
