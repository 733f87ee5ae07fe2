package com.mivitra.taxi.client.feature.launch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * S1: the launcher signs a stored passenger in again over the socket and lands on the main drawer
 * with the booking screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void storedPassengerLandsOnMainDrawerWithBookingScreen() {
        QUpMainActivity main = Phone.signedIn();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewBookFragment);
        // getLB filled the bookings of the seeded passenger.
        assertTrue(Phone.waitFor(5000, () -> BookDB.getInstance(Phone.app()).getBooking("1001") != null));
        assertNotNull(main.findViewById(R.id.left_drawer));
    }
}
