package com.mivitra.taxi.client.core.model.book;

import java.io.Serializable;

/**
 * A pickup or destination as the server sends it: {address, zipCode, geo:[lng, lat], city}.
 */
public class BookingLocation implements Serializable {
    private String address;
    private String zipCode;
    private double[] geo;
    private String city;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * Longitude first, then latitude.
     */
    public double[] getGeo() {
        return geo;
    }

    public void setGeo(double[] geo) {
        this.geo = geo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
