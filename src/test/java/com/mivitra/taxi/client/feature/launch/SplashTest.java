/*
 * Covers the launcher's paths that do not end in sign-in. With no stored passenger, it goes to
 * IntroActivity, and the start button leads to FleetCodeActivity. With a stored passenger but a
 * server address where nothing answers, it shows the connection-error dialog and finishes once
 * that dialog is dismissed.
 */
package com.mivitra.taxi.client.feature.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.feature.intro.IntroActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * S1's other branches: a new user is sent to the intro and on to the fleet code; with no server the
 * launcher says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void noStoredPassengerGoesThroughIntroToFleetCode() {
        // Nothing is stored beforehand, so the launcher has no passenger to sign in.
        Phone.launch(SplashActivity.class);
        assertTrue(Phone.waitFor(IntroActivity.class));
        Phone.current().findViewById(R.id.btnStart).performClick();
        assertTrue(Phone.waitFor(FleetCodeActivity.class));
    }

    @Test
    public void noServerShowsConnectionErrorAndCloses() {
        // A passenger is stored first, so the launcher tries to connect instead of going to the
        // intro.
        Phone.storePassenger();
        // nothing listens on this port of the server's host
        DeviceDB.getInstance(Phone.app()).addTestingInfo("https://dispatch.example:9", "royal");
        SplashActivity splash = (SplashActivity) Phone.launch(SplashActivity.class);
        // Allows up to 15 s for the connection attempt to fail and the dialog to show.
        assertTrue(Phone.waitFor(15000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message must be the error_connection string.
        assertEquals(splash.getString(R.string.error_connection), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // Pressing the positive button must leave the launcher finishing.
        assertTrue(splash.isFinishing());
    }
}
