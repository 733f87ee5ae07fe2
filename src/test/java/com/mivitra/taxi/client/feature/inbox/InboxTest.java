/*
 * Walks the inbox from the drawer of a signed-in main screen, where the server holds two messages
 * and one of them is unread. The test opens the newest message, checks that it becomes read and
 * that the drawer badge clears, then deletes it from the dialog. Helpers read the badge on the
 * drawer's inbox row and the latest AlertDialog that Robolectric tracks.
 */
package com.mivitra.taxi.client.feature.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.core.model.Inbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * I1 inbox from the drawer: list with dates, read (the drawer's count goes down), delete. The
 * new-inbox notification opening its message is NewInboxTest (P5).
 */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /** The unread count the drawer's inbox row shows ("" when hidden). */
    private static String count(QUpMainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // The adapter position is used as a child index, which finds the right row only while the
        // drawer list starts at its top.
        View row = drawer.getChildAt(((MenuAdapter) drawer.getAdapter()).getPositionById(6));
        TextView count = (TextView) row.findViewById(R.id.tvMenuCount);
        // A hidden badge means no unread messages and reads as an empty string.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private static AlertDialog dialog() {
        // Returns the most recent dialog Robolectric recorded, so it must be called after the
        // dialog is opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The title and message of the dialog the message opened in. */
    private static String opened() {
        return ((TextView) dialog().findViewById(R.id.alertTitle)).getText() + ": "
                + ((TextView) dialog().findViewById(android.R.id.message)).getText();
    }

    @Test
    public void inboxListsReadsAndDeletesMessages() {
        QUpMainActivity main = Phone.signedIn();
        // One unread message must be counted once the inbox fetched at sign-in arrives.
        assertTrue(Phone.waitFor(5000, () -> count(main).equals("1")));
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, ((MenuAdapter) drawer.getAdapter()).getPositionById(6), 0);
        // Runs pending main-looper work so the inbox screen is in place before its list is looked
        // up.
        Phone.idle();
        ListView inbox = (ListView) main.findViewById(R.id.lvInbox);
        assertTrue(Phone.waitFor(10000, () -> inbox.getAdapter().getCount() == 2));
        // Newest first, each with its date.
        Inbox unread = (Inbox) inbox.getAdapter().getItem(0);
        assertEquals("10% off your next ride", unread.getTitle());
        Phone.idle();
        // The older row must show a numeric date in the form dd/dd/dddd. The newest row only needs
        // some non-empty date text.
        assertTrue(((TextView) inbox.getChildAt(1).findViewById(R.id.tvDate)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4}"));
        assertNotEquals("", ((TextView) inbox.getChildAt(0).findViewById(R.id.tvDate)).getText().toString());

        inbox.performItemClick(null, 0, 0);
        Phone.idle();
        // Tapping the first row opens a dialog whose title and message are the message's title and
        // content.
        assertEquals("10% off your next ride: Use the promo code WELCOME10 on your next booking.", opened());
        // The same Inbox object held by the adapter is marked read, and the drawer badge is
        // hidden.
        assertTrue(unread.isRead());
        assertEquals("", count(main));

        // The dialog's positive button deletes the message, leaving only the older welcome
        // message.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Phone.waitFor(10000, () -> inbox.getAdapter().getCount() == 1));
        assertEquals("Welcome to Royal Taxi", ((Inbox) inbox.getAdapter().getItem(0)).getTitle());
    }
}
