/*
 * Searches for places by name near a coordinate string through the injected FourSquareApi. It
 * passes today's date in yyyyMMdd form and the client credentials with each request. The result
 * arrives asynchronously and is posted on the Otto bus as a FourSquareResponseEvent, wrapping
 * either the response or the error.
 */
package com.mivitra.taxi.client.core.network;

import android.content.Context;

import com.mivitra.taxi.client.core.map.FourSquareResponse;
import com.mivitra.taxi.client.core.network.event.FourSquareResponseEvent;
import com.squareup.otto.Bus;

import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FourSquareClientImpl implements FourSquareClient {
    private FourSquareApi mFourSquareApi;
    private Bus mBus;
    private Context mContext;
    /**
     * Client id and secret sent with every search request.
     */
    final String CLIENT_ID = "YOUR_FOURSQUARE_CLIENT_ID";
    final String CLIENT_SECRET = "YOUR_FOURSQUARE_CLIENT_SECRET";

    public FourSquareClientImpl(Bus bus, Context context, FourSquareApi api) {
        mBus = bus;
        mContext = context;
        mFourSquareApi = api;
    }

    @Override
    public void searchByName(String coordinates, String name) {
        Calendar c = Calendar.getInstance();
        String mYear = c.get(Calendar.YEAR)+"";
        // Calendar.MONTH counts from zero, so 1 is added. A month index of 2 becomes 3 and is then
        // padded to "03".
        String mMonth = (c.get(Calendar.MONTH)+1)+"";
        String mDay = c.get(Calendar.DAY_OF_MONTH)+"";
        if (Integer.parseInt(mMonth) < 10) mMonth = "0" + mMonth;
        // Single-digit days are padded the same way, so day 5 becomes "05", which keeps the joined
        // date at eight digits.
        if (Integer.parseInt(mDay) < 10) mDay = "0" + mDay;
        String date = mYear+mMonth+mDay;

        // Success and failure both post the same event type, so a subscriber has one handler and
        // must check which case it received.
        Callback<FourSquareResponse> callback = new Callback<FourSquareResponse>() {
            @Override
            public void success(FourSquareResponse fourSquareResponse, Response response) {
                mBus.post(new FourSquareResponseEvent(fourSquareResponse,response));
            }

            @Override
            public void failure(RetrofitError error) {
                mBus.post(new FourSquareResponseEvent(error));
            }
        };

        mFourSquareApi.searchByName(coordinates,CLIENT_ID,CLIENT_SECRET,date,name,callback);
    }
}
