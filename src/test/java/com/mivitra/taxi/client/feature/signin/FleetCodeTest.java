/*
 * Tests the fleet code screen. enter types a code and taps Continue. A known code must be saved in
 * DeviceDB and open sign-in, while an empty code and an unknown code each show their own toast and
 * keep the screen.
 */
package com.mivitra.taxi.client.feature.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.DeviceDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * S2: the fleet code is checked over REST; a known one is stored and sign-in opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FleetCodeTest {

    private FleetCodeActivity screen;

    /**
     * screen must already be set by Phone.launch.
     */
    private void enter(String code) {
        ((EditText) screen.findViewById(R.id.edtFleetCode)).setText(code);
        screen.findViewById(R.id.btnContinue).performClick();
    }

    @Test
    public void knownFleetCodeIsStoredAndOpensSignIn() {
        screen = (FleetCodeActivity) Phone.launch(FleetCodeActivity.class);
        enter("royal");
        assertTrue(Phone.waitFor(SignInActivity.class));
        // The stored fleet id must equal the typed code exactly.
        assertEquals("royal", DeviceDB.getInstance(Phone.app()).getFleetId());
    }

    @Test
    public void emptyOrUnknownCodeStaysWithItsMessage() {
        screen = (FleetCodeActivity) Phone.launch(FleetCodeActivity.class);
        // The empty code is refused without the server, so one idle is enough before the toast is
        // read.
        enter("");
        Phone.idle();
        assertEquals(screen.getString(R.string.input_fleet_code_error), ShadowToast.getTextOfLatestToast());

        enter("nosuchfleet");
        // The unknown code needs the server's reply, so this waits up to 10000 ms. The very same
        // screen instance must stay current.
        assertTrue(Phone.waitFor(10000, () -> screen.getString(R.string.error_input_fleet_code_invalid).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Phone.current() == screen);
    }
}
