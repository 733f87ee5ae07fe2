// Stand-in for Google Play services places (a host program on the phone, not in this build).
// Asks the Google Places web service over HTTP, as the service on the phone would:
//   GET https://maps.googleapis.com/maps/api/place/autocomplete/json?input=TEXT[&location=LAT,LNG]
//     -> {status: "OK"|"ZERO_RESULTS"|..., predictions: [{place_id, description, types: [...]}]}
//   GET https://maps.googleapis.com/maps/api/place/details/json?placeid=ID
//     -> {status, result: {place_id, name, formatted_address, geometry: {location: {lat, lng}}}}
// Status 0 on "OK" and "ZERO_RESULTS", 7 when the request fails, 13 on another status or an
// answer of another shape.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class GeoDataApi {
    private static final String PLACE_URL = "https://maps.googleapis.com/maps/api/place/";
    private static final int SUCCESS = 0;
    private static final int NETWORK_ERROR = 7;
    private static final int ERROR = 13;

    GeoDataApi() {
    }

    /** Predictions for query, biased toward the centre of bounds. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            final String query, final LatLngBounds bounds, AutocompleteFilter filter) {
        // The client and filter arguments go unused in this stub, unlike Play services, where the
        // call needs a connected GoogleApiClient and the AutocompleteFilter narrows the
        // predictions; here bounds only adds its centre as the location sent to the web service.
        return new PendingResult<AutocompletePredictionBuffer>() {
            @Override
            protected AutocompletePredictionBuffer call(long timeoutMillis) {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                Status status;
                try {
                    String url = PLACE_URL + "autocomplete/json?input=" + URLEncoder.encode(query, "UTF-8");
                    if (bounds != null) {
                        LatLng center = bounds.getCenter();
                        url += "&location=" + center.latitude + "," + center.longitude;
                    }
                    JSONObject answer = get(url, timeoutMillis);
                    status = status(answer);
                    JSONArray rows = answer.optJSONArray("predictions");
                    for (int i = 0; status.isSuccess() && rows != null && i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        List<Integer> types = new ArrayList<>();
                        JSONArray names = row.optJSONArray("types");
                        for (int j = 0; names != null && j < names.length(); j++) {
                            types.add(Place.type(names.getString(j)));
                        }
                        predictions.add(new AutocompletePrediction(row.getString("place_id"),
                                row.getString("description"), types));
                    }
                } catch (IOException e) {
                    predictions.clear();
                    status = new Status(NETWORK_ERROR, e.toString());
                } catch (JSONException e) {
                    predictions.clear();
                    status = new Status(ERROR, e.toString());
                }
                return new AutocompletePredictionBuffer(status, predictions);
            }
        };
    }

    /** The details of each place; the buffer holds them in the order asked. */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
        // The client goes unused in this stub, unlike Play services, which answers through the
        // connected GoogleApiClient; here each id costs its own HTTP request, made one after
        // another, and the first failing id empties the whole buffer.
        return new PendingResult<PlaceBuffer>() {
            @Override
            protected PlaceBuffer call(long timeoutMillis) {
                List<Place> places = new ArrayList<>();
                try {
                    for (String placeId : placeIds) {
                        JSONObject answer = get(PLACE_URL + "details/json?placeid="
                                + URLEncoder.encode(placeId, "UTF-8"), timeoutMillis);
                        Status status = status(answer);
                        if (!status.isSuccess()) {
                            return new PlaceBuffer(status, new ArrayList<Place>());
                        }
                        JSONObject result = answer.getJSONObject("result");
                        JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                        places.add(new Place(result.getString("place_id"), result.optString("name"),
                                new LatLng(location.getDouble("lat"), location.getDouble("lng"))));
                    }
                } catch (IOException e) {
                    return new PlaceBuffer(new Status(NETWORK_ERROR, e.toString()), new ArrayList<Place>());
                } catch (JSONException e) {
                    return new PlaceBuffer(new Status(ERROR, e.toString()), new ArrayList<Place>());
                }
                return new PlaceBuffer(new Status(SUCCESS), places);
            }
        };
    }

    private static Status status(JSONObject answer) {
        String status = answer.optString("status");
        return "OK".equals(status) || "ZERO_RESULTS".equals(status) ? new Status(SUCCESS) : new Status(ERROR, status);
    }

    private static JSONObject get(String url, long timeoutMillis) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout((int) timeoutMillis);
        connection.setReadTimeout((int) timeoutMillis);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
