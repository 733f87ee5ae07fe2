/*
 * Holds the revision numbers of a fleet's stored settings, one int per kind, keyed by fleetId.
 * There are only getters, so values are read, never set, by this class.
 */
package com.mivitra.taxi.client.core.model.revision;

/**
 * Revision numbers of one fleet's settings, inside rvsSetting.fleetInfo.
 */
public class FleetRevision {
    private String fleetId;
    /**
     * Each revision is an int that stays 0 when the source data leaves it out.
     */
    private int fleetInfo;
    private int fareFlat;
    private int fareLocation;
    private int fareNormal;
    private int fleetFare;
    private int vehicleType;

    public String getFleetId() {
        return fleetId;
    }

    public int getFleetInfo() {
        return fleetInfo;
    }

    public int getFareFlat() {
        return fareFlat;
    }

    public int getFareLocation() {
        return fareLocation;
    }

    public int getFareNormal() {
        return fareNormal;
    }

    public int getFleetFare() {
        return fleetFare;
    }

    public int getVehicleType() {
        return vehicleType;
    }
}
