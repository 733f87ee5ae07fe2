/*
 * One address component of a geocode result: its long and short names and its type tags.
 */
package com.mivitra.taxi.client.core.map;

import java.io.Serializable;

/**
 * One item of a geocode result's address_components.
 */
public class AddressComponent implements Serializable {
    /**
     * The underscored names match the long_name and short_name keys of that JSON.
     */
    private String long_name;
    private String short_name;
    private String[] types;

    public String getLong_name() {
        return long_name;
    }

    public String getShort_name() {
        return short_name;
    }

    public String[] getTypes() {
        return types;
    }
}
