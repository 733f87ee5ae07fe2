package com.mivitra.taxi.client.feature.trip.event;

/**
 * A booking has ended; screens showing it close.
 */
public class FinishEvent {

	private String bookId;

	public FinishEvent(String bookId) {
		this.bookId = bookId;
	}

	public String getBookId() {
		return bookId;
	}
}
