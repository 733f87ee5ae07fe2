package com.mivitra.taxi.client.core.model;

import java.io.Serializable;

/**
 * An inbox message from the server (newInbox push, getListInbox reply). Serializable because it
 * travels inside FragmentEvent and as InboxFragment's "NewInbox" argument.
 */
public class Inbox implements Serializable {
    private String id;
    private String title;
    private String content;
    private String createdDate;
    private boolean read;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
