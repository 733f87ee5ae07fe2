package com.mivitra.taxi.client.core.app.event;

import java.io.Serializable;

/**
 * Asks QUpMainActivity to show a screen: 2 new book, 3 my bookings (model Boolean reservation),
 * 6 inbox (model Inbox). Serializable because it travels as the intent extra "event".
 */
public class FragmentEvent implements Serializable {

    private int action;
    private Object model;

    public FragmentEvent(int action) {
        this.action = action;
    }

    public FragmentEvent(int action, Object model) {
        this.action = action;
        this.model = model;
    }

    public int getAction() {
        return action;
    }

    public Object getModel() {
        return model;
    }
}
