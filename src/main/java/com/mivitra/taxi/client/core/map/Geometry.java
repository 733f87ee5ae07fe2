package com.mivitra.taxi.client.core.map;

import java.io.Serializable;

/**
 * The "geometry" of a geocode result; only its location is kept.
 */
public class Geometry implements Serializable {
    private AddressLocation location;

    public Geometry(AddressLocation location) {
        this.location = location;
    }

    public AddressLocation getAddressLocation() {
        return location;
    }
}
