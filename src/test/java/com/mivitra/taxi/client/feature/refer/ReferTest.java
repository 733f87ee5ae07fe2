/*
 * Tests the refer-friends form reached from the drawer. send fills the friend's name and e-mail
 * and taps Send. The checks cover the success toast with a cleared e-mail field, and the separate
 * refusals for a blank and a malformed address.
 */
package com.mivitra.taxi.client.feature.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.menu.MenuAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * F1 refer friends: the drawer's Refer Friends sends the friend's name and e-mail (sendMailApp).
 */
@RunWith(RobolectricTestRunner.class)
public class ReferTest {

    /**
     * Kept between send calls within one test, so the drawer is opened only on the first call.
     * JUnit creates a new instance for each test, so each test signs in again.
     */
    private QUpMainActivity main;

    private void send(String name, String email) {
        if (main == null) {
            main = Phone.signedIn();
            ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
            // The drawer entry is located by menu id 5 rather than by row.
            drawer.performItemClick(null, ((MenuAdapter) drawer.getAdapter()).getPositionById(5), 0);
            Phone.idle();
        }
        ((EditText) main.findViewById(R.id.edtFriendName)).setText(name);
        ((EditText) main.findViewById(R.id.edtFriendEmail)).setText(email);
        // Lets the text changes settle before Send is tapped.
        Phone.idle();
        main.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void referSendsTheInvitationAndSaysSo() {
        send("Ben", "ben.ross@example.com");
        String sent = main.getString(R.string.refer_sent, "ben.ross@example.com");
        assertTrue(Phone.waitFor(10000, () -> sent.equals(ShadowToast.getTextOfLatestToast())));
        // A sent invitation clears the e-mail field.
        assertEquals("", ((EditText) main.findViewById(R.id.edtFriendEmail)).getText().toString());
    }

    @Test
    public void emptyOrInvalidEmailIsRefusedBeforeSending() {
        // A lone space counts as empty and gives null_email, not invalidate_email.
        send("Ben", " ");
        assertEquals(main.getString(R.string.null_email), ShadowToast.getTextOfLatestToast());
        send("Ben", "ben.ross@example");
        assertEquals(main.getString(R.string.invalidate_email), ShadowToast.getTextOfLatestToast());
        // After 500 more ms the refusal toast must still be the latest one, so nothing was sent in
        // the meantime.
        Phone.run(500);
        assertEquals(main.getString(R.string.invalidate_email), ShadowToast.getTextOfLatestToast());
    }
}
