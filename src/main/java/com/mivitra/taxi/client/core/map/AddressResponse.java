/*
 * Holds a status and SearchDetail results; getResults never returns null, storing an empty list on
 * first call if none was set.
 */
package com.mivitra.taxi.client.core.map;

import java.util.ArrayList;
import java.util.List;

public class AddressResponse {

    private String status;

    private List<SearchDetail> results;

    public AddressResponse() {}

    public String getStatus() {
        return status;
    }

    public List<SearchDetail> getResults() {
        if (results == null) {
            results = new ArrayList<SearchDetail>();
        }
        return results;
    }
}
