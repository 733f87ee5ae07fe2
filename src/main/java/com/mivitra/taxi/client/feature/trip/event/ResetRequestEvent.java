package com.mivitra.taxi.client.feature.trip.event;

/**
 * The trip of this booking is over; the booking screen starts a new request.
 */
public class ResetRequestEvent {

	private String bookId;

	public ResetRequestEvent(String bookId) {
		this.bookId = bookId;
	}

	public String getBookId() {
		return bookId;
	}
}
