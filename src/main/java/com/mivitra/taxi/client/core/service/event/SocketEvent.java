/*
 * Carries a status string plus either a data payload or a force-update flag; each constructor sets
 * status and at most one of the two public fields.
 */
package com.mivitra.taxi.client.core.service.event;

public class SocketEvent {
    public String status;
    public String data;
    public boolean isForceUpdateApp;

    public SocketEvent(String status) {
        this.status = status;
    }

    public SocketEvent(String status, String data) {
        this.status = status;
        this.data = data;
    }

    public SocketEvent(String status, boolean isForceUpdateApp) {
        this.status = status;
        this.isForceUpdateApp = isForceUpdateApp;
    }
}
