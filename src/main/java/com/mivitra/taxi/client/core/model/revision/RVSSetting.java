/*
 * Holds a set of revision numbers, four plain counters plus one entry per fleet, and tells whether
 * another snapshot differs from this one. isChanged compares the counters directly and hands the
 * fleet lists to isFleetInfoChanged, which pairs fleets by id.
 */
package com.mivitra.taxi.client.core.model.revision;

import java.util.List;

public class RVSSetting {
    private int userInfo;
    private int operation;
    private int inbox;
    private int maskedPhoneNumber;
    private List<FleetRevision> fleetInfo;
    public int getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(int userInfo) {
        this.userInfo = userInfo;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getInbox() {
        return inbox;
    }

    public void setInbox(int inbox) {
        this.inbox = inbox;
    }

    public List<FleetRevision> getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(List<FleetRevision> fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public int getMaskedPhoneNumber() {
        return maskedPhoneNumber;
    }

    public void setMaskedPhoneNumber(int maskedPhoneNumber) {
        this.maskedPhoneNumber = maskedPhoneNumber;
    }

    /**
     * Returns true once a fleet found in both this list and the argument differs in any of its six
     * revision values; fleets present in only one list, or an empty list on either side, give
     * false. Both lists must be non-null and the fleet ids in this list non-null.
     */
    public boolean isFleetInfoChanged(List<FleetRevision> fleetRevisions) {
        boolean isChanged = false;
        // every fleet present in both lists is compared, up to the first one that changed
        outer:
        for (FleetRevision fleetRevision : fleetInfo) {
            for (FleetRevision argFleetRevision : fleetRevisions) {
                if (fleetRevision.getFleetId().equals(argFleetRevision.getFleetId())) {
                    isChanged = fleetRevision.getFleetInfo() != argFleetRevision.getFleetInfo()
                            || fleetRevision.getFareFlat() != argFleetRevision.getFareFlat()
                            || fleetRevision.getFareLocation() != argFleetRevision.getFareLocation()
                            || fleetRevision.getFareNormal() != argFleetRevision.getFareNormal()
                            || fleetRevision.getFleetFare() != argFleetRevision.getFleetFare()
                            || fleetRevision.getVehicleType() != argFleetRevision.getVehicleType();
                    if (isChanged) {
                        break outer;
                    }
                }
            }
        }
        return isChanged;
    }

    public boolean isChanged(RVSSetting rvsSetting) {
        boolean isChangeUser = rvsSetting.getUserInfo() != userInfo;
        // Called on the argument with this object's list, so the outer loop walks the other
        // snapshot's fleets. The inbox counter takes no part in the result: two snapshots that
        // differ only in inbox give false.
        boolean isChangeFleet = rvsSetting.isFleetInfoChanged(fleetInfo);
        boolean isChangeOperation = rvsSetting.getOperation() != operation;
        boolean isChangeMaskedPhone = rvsSetting.getMaskedPhoneNumber() != maskedPhoneNumber;
        return isChangeUser || isChangeFleet || isChangeOperation || isChangeMaskedPhone;
    }
}
