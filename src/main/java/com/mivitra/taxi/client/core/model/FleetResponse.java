package com.mivitra.taxi.client.core.model;

/**
 * Reply of verifyFleetCode; returnCode "200" means the fleet code is valid.
 */
public class FleetResponse {
    private String returnCode;

    public String getReturnCode() {
        return returnCode;
    }
}
