/*
 * Drives SearchLocationActivity from the booking screen through Booking's static helpers. Typing
 * into the pickup or destination field opens the search. A picked suggestion comes back as that
 * field's text and as the booking's address, with its zip code, city and geo. A new pickup makes
 * the fragment fetch nearby cars again. Pressing back from a reopened search must leave the
 * booking as it was.
 */
package com.mivitra.taxi.client.feature.location;

import static com.mivitra.taxi.client.feature.trip.Booking.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.map.SearchDetailResponse;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.vehicle.VehicleMarker;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** B3: address search for the pickup or the destination. */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationTest {

    @Test
    public void aSearchedPlaceBecomesThePickup() {
        NewBookFragment f = open();
        SearchLocationActivity search = type(R.id.tvAddFromPickUp, "museum");
        // The screen title names the address being searched, here the pickup.
        assertEquals(string(R.string.pick_up_location), search.getSupportActionBar().getTitle());
        // The search screen must hold exactly one fragment.
        assertEquals(1, search.getSupportFragmentManager().getFragments().size());
        assertEquals("de Young Museum, San Francisco, CA, US", list().getItemAtPosition(0));
        pick(0);
        assertEquals("de Young Museum, San Francisco, CA, US", text(R.id.tvAddFromPickUp));
        Book book = book(f);
        // The picked place fills the booking's zip code and a city key that joins city and country
        // with an underscore.
        assertEquals("94118", book.getPickup().getZipCode());
        assertEquals("San Francisco_United States", book.getPickup().getCity());
        // geo holds longitude at index 0 and latitude at index 1, so 37.7715 is compared with
        // index 1.
        assertEquals(37.7715, book.getPickup().getGeo()[1], 1e-6);
        // The cars are asked again around the new pickup, 5 km from the first.
        assertTrue(Phone.waitFor(10000, () -> {
            // mDriverMarkers is read from the fragment by name through field().
            List<VehicleMarker> cars = field(f, "mDriverMarkers");
            // Passes when the first car's longitude is within 0.025 degrees of -122.4687, so the
            // marker list must have been refilled after the pickup moved.
            return !cars.isEmpty() && Math.abs(cars.get(0).getMarker().getPosition().longitude + 122.4687) < 0.025;
        }));
    }

    @Test
    public void aDestinationSearchGivesCityAndAirportAndBackChangesNothing() {
        NewBookFragment f = open();
        SearchLocationActivity search = type(R.id.tvAddToPickUp, "airport");
        // For the destination field the title is the destination string.
        assertEquals(string(R.string.destination), search.getSupportActionBar().getTitle());
        // Nearest first: Oakland, San Francisco, Sacramento.
        assertEquals("San Francisco International Airport (SFO), San Francisco, CA, US", list().getItemAtPosition(1));
        // A text with no match leaves the earlier suggestions (SearchLocationActivity skips empty results).
        ((EditText) search.findViewById(R.id.search_src_text)).setText("zzzz");
        // Runs the main looper for 2.5 s so the search for the new text can finish.
        Phone.run(2500);
        // The three earlier suggestions must still be listed.
        assertEquals(3, list().getCount());
        pick(1);
        // The result intent the search set carries the city key and a serialized place detail,
        // which must be marked as an airport.
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("San Francisco_United States", result.getStringExtra(SearchLocationActivity.SEARCH_CITY));
        assertTrue(((SearchDetailResponse) result.getSerializableExtra(SearchLocationActivity.SEARCH_RESULT)).getResult().isAirport());
        assertEquals("San Francisco International Airport (SFO), San Francisco, CA, US", text(R.id.tvAddToPickUp));
        // A chosen destination shows its clear button.
        assertEquals(View.VISIBLE, view(R.id.imClearDestination).getVisibility());
        assertEquals("94128", book(f).getDestination().getZipCode());
        // Back from the search returns nothing.
        click(R.id.tvAddToPickUp);
        assertTrue(Phone.waitFor(SearchLocationActivity.class));
        // Back from the reopened search returns to the main screen without a result.
        Phone.current().onBackPressed();
        assertTrue(Phone.waitFor(QUpMainActivity.class));
        assertEquals("94128", book(f).getDestination().getZipCode());
        // The pickup is still the starting address, which begins with "333 Post St".
        assertTrue(text(R.id.tvAddFromPickUp).startsWith("333 Post St"));
    }
}
