/*
 * Checks the map side of the booking screen under Robolectric. It covers the pin and the
 * my-location action, a device with location off or in an unserved place, nearby cars per vehicle
 * type with moves pushed from the test server, and the trip modes with their vehicles. The helpers
 * read private state of NewBookFragment and the vehicle label through field() by field name, so
 * renaming those fields breaks these tests. Waits with Phone.waitFor give the map, the address
 * lookup and the server up to 10 seconds.
 */
package com.mivitra.taxi.client.feature.trip;

import static com.mivitra.taxi.client.feature.trip.Booking.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.vehicle.VehicleMarker;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.client.feature.trip.request.VehSeekBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** B1 map and my location, B2 pickup under the pin, B4 trip mode, B5 nearby cars. */
@RunWith(RobolectricTestRunner.class)
public class BookingScreenTest {

    /** The map point under the pin's tip. */
    private static LatLng pin(NewBookFragment f) {
        // Projects the fragment's stored pin point, in screen pixels, back to a map position, so
        // the result is the pin tip even where that is not the map's centre.
        return ((GoogleMap) field(f, "mGoogleMap")).getProjection().fromScreenLocation((Point) field(f, "point"));
    }

    private static void near(double lat, double lng, LatLng at) {
        // A tolerance of 1e-4 degrees is about 11 metres of latitude.
        assertEquals(lat, at.latitude, 1e-4);
        assertEquals(lng, at.longitude, 1e-4);
    }

    private static List<String> cars(NewBookFragment f) {
        List<String> phones = new ArrayList<>();
        // Element 0 of each marker's info is compared with driver phone numbers below; the list
        // keeps the markers' order.
        for (VehicleMarker marker : Booking.<List<VehicleMarker>>field(f, "mDriverMarkers")) phones.add(marker.getInfo()[0]);
        return phones;
    }

    private static List<String> vehicles() {
        List<String> names = new ArrayList<>();
        for (VehicleNear v : Booking.<List<VehicleNear>>field(view(R.id.vehicleLabel), "mVehicleNears")) names.add(v.getDisplayName());
        return names;
    }

    @Test
    public void mapCentresOnDeviceAndMyLocationMovesBackToIt() {
        NewBookFragment f = open();
        near(LAT, LNG, pin(f));
        // The device moves on; the map stays until the user asks for "my location".
        LocationManager manager = (LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE);
        // The device reports the Ferry Building area, but half a second later the pickup is still
        // the first address.
        shadowOf(manager).simulateLocation(deviceAt(37.7955, -122.3937));
        Phone.run(500);
        assertTrue(text(R.id.tvAddFromPickUp).startsWith("333 Post St"));
        shadowOf(Phone.current()).clickMenuItem(R.id.action_location);
        // The location action recentres on the new fix and looks up its address, which can take up
        // to 10 seconds.
        assertTrue(Phone.waitFor(10000, () -> text(R.id.tvAddFromPickUp).startsWith("1 Ferry Building")));
        near(37.7955, -122.3937, pin(f));
    }

    @Test
    public void locationOffAsksToTurnItOnAndAnUnservedPlaceHasNoCarsNorPickup() {
        LocationManager manager = (LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are turned off before sign-in, so the screen opens with the request to
        // turn location on.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Phone.signedIn();
        message(string(R.string.gps_require));
        // Los Angeles is outside the fleet's area: no cars, and the screen says it is not served.
        deviceAt(34.0522, -118.2437);
        shadowOf(Phone.current()).clickMenuItem(R.id.action_location);
        assertTrue(Phone.waitFor(10000, () -> view(R.id.tvNoSupArea).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, view(R.id.requestView).getVisibility());
        // No address was found there, so there is no pickup to book from.
        click(R.id.btnRequestCab);
        click(R.id.btnRequestCab);
        assertTrue(toast(string(R.string.input_pickup_location)));
    }

    @Test
    public void movingTheMapSetsThePickupUnderThePin() {
        NewBookFragment f = open();
        View map = f.getChildFragmentManager().findFragmentById(R.id.map).getView();
        long t = SystemClock.uptimeMillis();
        // A drag from (150, 150) to (-150, 350), 300 px left and 200 px down, ending with
        // ACTION_UP at 100 ms.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 150, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, -150, 350, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, -150, 350, 0));
        // Right after the drag, the pickup shows the locating text until its address comes back.
        assertEquals(string(R.string.locating), text(R.id.tvAddFromPickUp));
        assertTrue(Phone.waitFor(10000, () -> text(R.id.tvAddFromPickUp).startsWith("1 Ferry Building")));
        Book book = book(f);
        assertEquals("94111", book.getPickup().getZipCode());
        // The city is stored with its country after an underscore.
        assertEquals("San Francisco_United States", book.getPickup().getCity());
        // The pickup is the pin's point, not the address's.
        LatLng under = pin(f);
        // getGeo() holds longitude first and latitude second.
        assertEquals(under.longitude, book.getPickup().getGeo()[0], 1e-6);
        assertEquals(under.latitude, book.getPickup().getGeo()[1], 1e-6);
    }

    @Test
    public void nearbyCarsShowByTypeMoveAndGiveTheClosestMinutes() throws Exception {
        NewBookFragment f = open();
        // A number followed by min or mins, such as 1 min or 12 mins.
        assertTrue(text(R.id.pinView).matches("\\d+ mins?"));
        assertEquals(asList("Sedan", "SUV", "Van"), vehicles());
        // A release on a bar with no vehicles is ignored.
        VehSeekBar empty = new VehSeekBar(f.getActivity());
        empty.onStopTrackingTouch(empty);
        // Sedan first; the seeded booking 1001 keeps +14155550201 busy.
        assertEquals(asList("+14155550202", "+14155550203"), cars(f));
        // The server's reply carries the new position as args[0], read as latitude then longitude.
        JSONArray moved = new JSONObject(Phone.server("/push", "{\"event\":\"f2\",\"phone\":\"+14155550123\"}"))
                .getJSONArray("args").getJSONArray(0);
        // The first marker is taken once, before waiting, so that same marker must move.
        VehicleMarker car = Booking.<List<VehicleMarker>>field(f, "mDriverMarkers").get(0);
        assertTrue(Phone.waitFor(10000, () -> Math.abs(car.getMarker().getPosition().latitude - moved.optDouble(0)) < 1e-6
                && Math.abs(car.getMarker().getPosition().longitude - moved.optDouble(1)) < 1e-6));
        // The user slides to the second type.
        VehSeekBar seek = (VehSeekBar) view(R.id.vehSeekBar);
        seek.onStartTrackingTouch(seek);
        // Half the maximum, by integer division, puts the thumb mid-bar, which the following
        // checks expect to select SUV.
        seek.setProgress(seek.getMax() / 2);
        seek.onStopTrackingTouch(seek);
        assertTrue(Phone.waitFor(10000, () -> cars(f).equals(asList("+14155550204", "+14155550205"))
                && text(R.id.pinView).matches("\\d+ mins?")));
        assertEquals("SUV", book(f).getVehicleTypeRequest());
    }

    @Test
    public void tripModesShowTheFleetsChoicesAndChangeTheVehicles() {
        NewBookFragment f = open();
        // All four mode labels appear on screen at once.
        assertTrue(Phone.texts().containsAll(asList("One way", "From airport", "To airport", "Hourly")));
        click(R.id.rbFromAirport);
        click(R.id.btnRequestCab);
        // From the airport, the confirmation asks for flight details.
        assertEquals(View.VISIBLE, view(R.id.llFlightInfo).getVisibility());
        Spinner meet = (Spinner) view(R.id.spnMeetGreet);
        assertEquals("On curb (no charge)", meet.getAdapter().getItem(0));
        assertEquals("Meet and greet ($15.00)", meet.getAdapter().getItem(1));
        back();
        click(R.id.rbHourly);
        // Hourly offers only two of the three types.
        assertEquals(asList("Sedan", "SUV"), vehicles());
        click(R.id.btnRequestCab);
        Spinner hours = (Spinner) view(R.id.spnHourly);
        // Seven choices starting at 2 hours; position 1 is sent as 3 hours below.
        assertEquals(7, hours.getAdapter().getCount());
        assertEquals("2 hours", hours.getAdapter().getItem(0));
        hours.setSelection(1);
        click(R.id.btnRequestCab);
        message(string(R.string.request_success));
        // Type mode 3 is hourly, with the chosen 3 hours.
        assertEquals(3, book(f).getTypeMode());
        assertEquals(3, book(f).getHourly());
        // Back to one way: the vehicles come back and no hours are sent.
        back();
        click(R.id.rbOneWay);
        assertEquals(asList("Sedan", "SUV", "Van"), vehicles());
        click(R.id.btnRequestCab);
        click(R.id.btnRequestCab);
        // The booking id changes to 1004 only once the server has answered, hence the wait.
        assertTrue(Phone.waitFor(10000, () -> "1004".equals(book(f).getBookId())));
        assertEquals(0, book(f).getTypeMode());
        // One way sends type mode 0 and hourly 0, not the earlier 3.
        assertEquals(0, book(f).getHourly());
    }
}
