/*
 * Tests sign-in by phone number against the test server. Before each test the server is reset, a
 * fleet code is stored and SignInActivity is launched. signIn types the +1 country code and the
 * number, then taps Sign In. Different numbers get different answers: a known passenger reaches
 * main with user, settings, fleet and a booking stored; a new passenger goes to profile editing; a
 * locked account stays on sign-in with nothing stored.
 */
package com.mivitra.taxi.client.feature.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.RVSSettingDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.feature.about.TermOfUseActivity;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * S3: a phone number signs in over the socket; the service stores passenger, settings, fleet and
 * bookings before the screen moves on.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private SignInActivity screen;

    @Before
    public void fleetCodeEntered() {
        // Resets server state so one test's sign-in cannot affect the next. The fleet code is
        // stored before launch, as if the fleet-code step were already done.
        Phone.server("/reset", "{}");
        DeviceDB.getInstance(Phone.app()).addFleetCode("royal");
        screen = (SignInActivity) Phone.launch(SignInActivity.class);
    }

    private void signIn(String phone) {
        ((EditText) screen.findViewById(R.id.edtCountry)).setText("+1");
        ((EditText) screen.findViewById(R.id.edtPhone)).setText(phone);
        screen.findViewById(R.id.btnSignIn).performClick();
        Phone.idle();
    }

    @Test
    public void signInStoresPassengerAndOpensMain() {
        signIn("4155550123");
        assertTrue(Phone.waitFor(QUpMainActivity.class));
        // The passenger, settings and fleet name are already stored when main opens.
        assertEquals("u1001", UserInfoDB.getInstance(Phone.app()).getPassengerInfo().getUserId());
        assertNotNull(RVSSettingDB.getInstance(Phone.app()).getRVSSetting());
        assertEquals("Royal Taxi", FleetInfoDB.getInstance(Phone.app()).getName());
        // Booking 1002 gets its own wait of up to 5000 ms, since it may be stored after main
        // opens.
        assertTrue(Phone.waitFor(5000, () -> BookDB.getInstance(Phone.app()).getBooking("1002") != null));
    }

    @Test
    public void newPassengerCompletesProfileFirst() {
        signIn("4155550177");
        assertTrue(Phone.waitFor(ProfileEditActivity.class));
        UserInfo passenger = UserInfoDB.getInstance(Phone.app()).getPassengerInfo();
        // The stored phone joins the country code and the number: "+1" + "4155550177" gives
        // "+14155550177". The profile is marked not yet edited.
        assertEquals("+14155550177", passenger.getPhone());
        assertFalse(passenger.isEditedProfile());
    }

    @Test
    public void refusalsAndTermsStayOnSignIn() {
        // An empty number is refused locally with input_phone_error.
        signIn("");
        assertEquals(screen.getString(R.string.input_phone_error), ShadowToast.getTextOfLatestToast());

        signIn("4155550666");
        // The lock refusal is a dialog whose message contains "locked". The screen instance stays
        // current and no passenger is stored.
        assertTrue(Phone.waitFor(10000, () -> message() != null && message().contains("locked")));
        assertSame(screen, Phone.current());
        assertNull(UserInfoDB.getInstance(Phone.app()).getPassengerInfo());

        screen.findViewById(R.id.tvTermOfUse).performClick();
        assertTrue(Phone.waitFor(TermOfUseActivity.class));
    }

    /**
     * Returns null if there is no dialog, the dialog is not showing, or it has no message view, so
     * waitFor conditions can poll it before the dialog appears.
     */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(android.R.id.message) : null;
        return text == null ? null : text.getText().toString();
    }
}
