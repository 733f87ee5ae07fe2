package com.mivitra.taxi.client.core.model.book;

/**
 * A chat line with the driver. Status: 2 sending, 1 delivered (or received), 0 failed. Equal by
 * id, so a status update finds the row it belongs to.
 */
public class Message {
    private String id;
    private boolean isSender;
    private String message;
    private String time;
    private int status;
    // The booking a received message belongs to; set by the service, null on sent ones.
    private String bookId;

    public Message(String id, boolean isSender, String message, String time, int status) {
        this.id = id;
        this.isSender = isSender;
        this.message = message;
        this.time = time;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public boolean isSender() {
        return isSender;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Message && id.equals(((Message) o).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
