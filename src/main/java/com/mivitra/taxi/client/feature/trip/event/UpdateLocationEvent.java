/*
 * Event that carries a booking id and the driver's new latitude and longitude. The constructor is
 * the only place that sets them, and the getters only read them.
 */
package com.mivitra.taxi.client.feature.trip.event;

/**
 * The driver of a booking moved.
 */
public class UpdateLocationEvent {

	private String bookId;
	private double lat;
	private double lng;

	public UpdateLocationEvent(String bookId, double lat, double lng) {
		this.bookId = bookId;
		this.lat = lat;
		this.lng = lng;
	}

	public String getBookId() {
		return bookId;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
