/*
 * Carries a result code, a request id and a list of SearchDetail entries, and supplies a Gson
 * deserializer that fills the code and list from a JSON object. The deserializer reads meta.code
 * as an int, then turns response.venues back into text and parses it with a new Gson that applies
 * SearchDetail.SearchDetailTypeAdapter to each venue.
 */
package com.mivitra.taxi.client.core.map;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mivitra.taxi.library.util.Log;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class FourSquareResponse implements Serializable {

	int code;
	String requestId;
	List<SearchDetail> searchDetails;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public List<SearchDetail> getSearchDetails() {
		return searchDetails;
	}

	public void setSearchDetails(List<SearchDetail> searchDetails) {
		this.searchDetails = searchDetails;
	}

	public static class FourSquareResponseTypeAdapter implements JsonDeserializer<FourSquareResponse> {

		/**
		 * A missing meta, meta.code, response or venues member ends in a NullPointerException, and
		 * a member of another JSON type ends in a ClassCastException; neither is caught here.
		 */
		public FourSquareResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			FourSquareResponse newFourSquareResponse = new FourSquareResponse();

			JsonObject fourSquareObject = json.getAsJsonObject();
			Log.e("SearchDetailTypeAdapter", fourSquareObject.toString());

			// Parse search code
			newFourSquareResponse.setCode(fourSquareObject.getAsJsonObject("meta").getAsJsonPrimitive("code").getAsInt());

			// Parse search detail
			Gson gson = new GsonBuilder().registerTypeAdapter(SearchDetail.class, new SearchDetail.SearchDetailTypeAdapter()).create();
			// Turning venues back into a string lets the second Gson apply the SearchDetail
			// adapter to every element, and the TypeToken supplies the List element type.
			newFourSquareResponse.setSearchDetails(gson.<List<SearchDetail>>fromJson(fourSquareObject.getAsJsonObject("response").getAsJsonArray("venues").toString(), new TypeToken<List<SearchDetail>>() {
			}.getType()));

			return newFourSquareResponse;
		}
	}
}
