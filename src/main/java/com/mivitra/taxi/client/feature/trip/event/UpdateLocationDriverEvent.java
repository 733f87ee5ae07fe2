/*
 * Carries a string array and a Gson JsonArray of driver location data; the constructor stores both
 * references and the getters return them unchanged.
 */
package com.mivitra.taxi.client.feature.trip.event;

import com.google.gson.JsonArray;

public class UpdateLocationDriverEvent {
	
	private String[] info;
	private JsonArray driverLoc;
	
	public UpdateLocationDriverEvent(String[] info, JsonArray driverLoc) {
		this.info = info;
		this.driverLoc = driverLoc;
	}

	public String[] getInfo() {
		return info;
	}

	public JsonArray getDriverLoc() {
		return driverLoc;
	}
}
