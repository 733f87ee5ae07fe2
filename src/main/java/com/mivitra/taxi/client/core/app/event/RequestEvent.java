package com.mivitra.taxi.client.core.app.event;

import com.mivitra.taxi.client.core.service.QUpListener;

import org.json.JSONObject;

/**
 * A socket request handed to PsgActivity.callSocket. The mode picks the QUPService call:
 * 0 callSocket (default), 1 without on, 2 without error, 3 connect, 4 disconnect, 5 registration,
 * 6 logout.
 */
public class RequestEvent {

    private Object object;
    private String action;
    private QUpListener listener;
    private int mode;

    public RequestEvent(Object object, String action, QUpListener listener) {
        this.object = object;
        this.action = action;
        this.listener = listener;
    }

    /**
     * Sends an empty payload; QUPService calls toString() on it.
     */
    public RequestEvent(String action, QUpListener listener) {
        this(new JSONObject(), action, listener);
    }

    public Object getObject() {
        return object;
    }

    public String getAction() {
        return action;
    }

    public QUpListener getListener() {
        return listener;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
