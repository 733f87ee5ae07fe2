/*
 * Implements LocationClient on top of LocationApi and an Otto bus. Autocomplete and detail send
 * fixed language and key values and post an event for both success and failure.
 * addressFromLocation first asks the platform Geocoder on a background thread and posts the first
 * Address found straight onto the bus. When the Geocoder finds nothing or throws IOException, it
 * falls back to the web geocode endpoint, which posts an AddressResponseEvent instead. Subscribers
 * therefore need to handle both an Address and an AddressResponseEvent to catch every
 * reverse-geocode result.
 */
package com.mivitra.taxi.client.core.network;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.mivitra.taxi.client.core.map.AddressResponse;
import com.mivitra.taxi.client.core.map.AutocompleteResponse;
import com.mivitra.taxi.client.core.map.SearchDetail;
import com.mivitra.taxi.client.core.map.SearchDetailResponse;
import com.mivitra.taxi.client.core.network.event.AddressResponseEvent;
import com.mivitra.taxi.client.core.network.event.AutocompleteResponseEvent;
import com.mivitra.taxi.client.core.network.event.SearchDetailResponseEvent;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LocationClientImpl implements LocationClient{
    private Bus mBus;
    private LocationApi mLocationApi;
    private Context mContext;
    public static final String GOOGLE_KEY = "YOUR_GOOGLE_API_KEY";
    /**
     * Applies only to the web requests; the Geocoder path uses Locale.US on its own.
     */
    public static final String LANGUAGE = "en";

    public LocationClientImpl(Context context, Bus bus, LocationApi api) {
        mBus = bus;
        mLocationApi = api;
        mContext = context;
    }

    @Override
    public void autoComplete(double lat, double lon, String query) {
        Callback<AutocompleteResponse> callback = new Callback<AutocompleteResponse>() {
            @Override
            public void success(AutocompleteResponse locationResult, Response response) {
                mBus.post(new AutocompleteResponseEvent(locationResult, response));
            }

            @Override
            public void failure(RetrofitError error) {
                mBus.post(new AutocompleteResponseEvent(error));
            }
        };
        // Joins the coordinates with a comma, so 12.5 and 77.25 become "12.5,77.25".
        mLocationApi.autoComplete(lat+","+lon, query, LANGUAGE, GOOGLE_KEY, callback);
    }

    @Override
    public void detail(String reference) {
        Callback<SearchDetailResponse> callback = new Callback<SearchDetailResponse>() {
            @Override
            public void success(SearchDetailResponse locationResult, Response response) {
                mBus.post(new SearchDetailResponseEvent(locationResult, response));
            }

            @Override
            public void failure(RetrofitError error) {
                mBus.post(new SearchDetailResponseEvent(error));
            }
        };
        mLocationApi.detail(reference, LANGUAGE, GOOGLE_KEY, callback);
    }

    @Override
    public void addressFromLocation(double latitude, double longitude) {
        // getFromLocation blocks, so it runs in doInBackground. onPostExecute then runs on the
        // main thread, where the bus post happens.
        new AsyncTask<Double, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Double... params) {
                try {
                    Geocoder geocoder = new Geocoder(mContext, Locale.US);
                    // Asks for at most one result.
                    List<Address> listAddress = geocoder.getFromLocation(params[0], params[1], 1);
                    if (listAddress != null && listAddress.size() != 0)
                        return listAddress;
                    else {
                        // Starts the asynchronous web fallback and then falls through to return
                        // null. onPostExecute then posts nothing, leaving the fallback's callback
                        // to post the event.
                        getAddressFromLocation(params[0], params[1]);
                    }
                } catch (IOException e) {
                    // The same fallback is used when the Geocoder fails with an I/O error, for
                    // example when the service is unreachable.
                    getAddressFromLocation(params[0], params[1]);
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Address> mAddress) {
                super.onPostExecute(mAddress);
                if (mAddress != null) {
                    // Posts the raw Address object, not an event wrapper, and only the first
                    // entry.
                    mBus.post(mAddress.get(0));
                }
            }
        }.execute(latitude, longitude);
    }

    private void getAddressFromLocation(final double latitude, final double longitude) {
        Callback<AddressResponse> callback = new Callback<AddressResponse>() {
            @Override
            public void success(AddressResponse locationResult, Response response) {
                // A null or empty result still posts an event with a null detail, so subscribers
                // learn that the lookup finished.
                if (locationResult != null && locationResult.getResults().size() > 0) {
                    SearchDetail searchDetail = locationResult.getResults().get(0);
                    mBus.post(new AddressResponseEvent(searchDetail, response));
                } else {
                    mBus.post(new AddressResponseEvent(null, response));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mBus.post(new AddressResponseEvent(error));
            }
        };
        // This endpoint is called without a language or key parameter.
        mLocationApi.addressFromLocation(latitude+","+longitude, callback);
    }
}
