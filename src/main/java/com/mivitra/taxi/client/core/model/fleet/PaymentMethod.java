/*
 * Holds one payment option of a fleet: its type, gateway and an active flag, each with a getter
 * and setter.
 */
package com.mivitra.taxi.client.core.model.fleet;

/**
 * One of the fleet's paymentClearanceHouses: {type, gateway, isActive}.
 */
public class PaymentMethod {
    private String type;
    private String gateway;
    /**
     * The getter is isActive() and the setter setActive(), so the boolean field's name differs
     * from its setter.
     */
    private boolean isActive;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }
}
