package com.mivitra.taxi.client.core.map;

import java.io.Serializable;

/**
 * A point with its formatted address; Gson fills lat and lng from a geocode "location".
 */
public class AddressLocation implements Serializable {
    private double lat;
    private double lng;
    private String address;

    public AddressLocation(double lat, double lng, String address) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
