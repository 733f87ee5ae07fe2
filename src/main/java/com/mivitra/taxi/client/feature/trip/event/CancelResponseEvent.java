package com.mivitra.taxi.client.feature.trip.event;

import org.json.JSONObject;

/**
 * The server's cancelResult {code, bookId} for a passenger's cancel.
 */
public class CancelResponseEvent {

	private JSONObject response;

	public CancelResponseEvent(JSONObject response) {
		this.response = response;
	}

	public JSONObject getResponse() {
		return response;
	}
}
