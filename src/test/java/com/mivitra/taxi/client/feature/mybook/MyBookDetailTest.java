/*
 * Checks the detail of a booking opened from My booking through MyBookTest's helpers. It shows the
 * stored booking, follows server pushes for the driver's position, pickup and completion, and
 * handles cancelling. askCancel taps Cancel and returns the confirmation dialog, so each test
 * chooses when to confirm. Pushes go through Phone.server, and each check waits until the detail's
 * views match, because the events arrive asynchronously.
 */
package com.mivitra.taxi.client.feature.mybook;

import static com.mivitra.taxi.client.feature.mybook.MyBookTest.offline;
import static com.mivitra.taxi.client.feature.mybook.MyBookTest.online;
import static com.mivitra.taxi.client.feature.mybook.MyBookTest.open;
import static com.mivitra.taxi.client.feature.mybook.MyBookTest.openMyBook;
import static com.mivitra.taxi.client.feature.mybook.MyBookTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.service.QUPService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * M2, M3: a booking's detail follows it live; cancelling it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyBookDetailTest {

    /** Taps Cancel on the detail and returns the confirm dialog. */
    static AlertDialog askCancel(MyBookDetailActivity detail) {
        detail.btnCancelBook.performClick();
        // idle lets the dialog show before ShadowDialog is asked for the latest one, so the lookup
        // finds the dialog this click opened.
        Phone.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aRowOpensItsBookingWhichFollowsTheDriverAndClosesWhenTheTripEnds() throws Exception {
        MyBookDetailActivity detail = open(openMyBook(), 0, "1001");
        assertTrue(Phone.texts().containsAll(List.of("Confirmed", "333 Post St, San Francisco, CA 94108, USA",
                "1 Ferry Building, San Francisco, CA 94111, USA", "Carlos Diaz", "Sedan/ 7ABC123")));
        assertEquals(View.VISIBLE, detail.btnChat.getVisibility());

        // The server's answer to the f1 push carries the coordinates it sent in args[0]; the
        // expected label is the driver_location string formatted with them, so no position is
        // written into the test.
        JSONArray at = new JSONObject(Phone.server("/push", "{\"event\":\"f1\",\"bookId\":\"1001\"}"))
                .getJSONArray("args").getJSONArray(0);
        String moved = detail.getString(R.string.driver_location, at.getDouble(0), at.getDouble(1));
        assertTrue(Phone.waitFor(10000, () -> detail.tvDriverLocation.getText().toString().equals(moved)));

        // picked up while the phone was offline: the bookings fetched on reconnecting refresh the detail,
        // and in the car the booking can no longer be cancelled
        QUPService service = offline();
        Phone.server("/push", "{\"event\":\"pickup\",\"bookId\":\"1001\"}");
        online(service);
        // The detail learns of the pickup only from the refresh after online returns, so this wait
        // also proves that the refresh updates an open detail.
        assertTrue(Phone.waitFor(10000, () -> detail.tvStatus.getText().toString().equals("picked up")));
        assertEquals(View.GONE, detail.btnCancelBook.getVisibility());

        Phone.server("/push", "{\"event\":\"complete\",\"bookId\":\"1001\"}");
        // The complete event closes the detail, which shows as isFinishing.
        assertTrue(Phone.waitFor(10000, detail::isFinishing));
    }

    @Test
    public void cancelRemovesTheBookingOrSaysItFailed() {
        QUpMainActivity main = openMyBook();
        // refused: the driver picks the passenger up while the cancel dialog is open
        MyBookDetailActivity detail = open(main, 0, "1001");
        AlertDialog confirm = askCancel(detail);
        Phone.server("/push", "{\"event\":\"pickup\",\"bookId\":\"1001\"}");
        // Waits until the pickup has hidden Cancel, so the confirmation is sent for a booking that
        // can no longer be cancelled.
        assertTrue(Phone.waitFor(10000, () -> detail.btnCancelBook.getVisibility() == View.GONE));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String failed = detail.getString(R.string.cancel_book_fail);
        assertTrue(Phone.waitFor(10000, () -> failed.equals(ShadowToast.getTextOfLatestToast())));
        // A refused cancel leaves the detail open, dismisses the dialog and keeps the booking in
        // the store.
        assertFalse(detail.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(BookDB.getInstance(Phone.app()).getBooking("1001"));
        // Closes this detail by hand so that the next open waits for a new detail activity.
        detail.finish();

        // cancelled: the reservation leaves the store, the detail and its tab
        ((ViewGroup) main.findViewById(R.id.pagerTabStrip)).getChildAt(1).performClick();
        // Child 1 of the tab strip is the reservations tab; its list fills only after it is
        // picked, so the test waits for it.
        assertTrue(Phone.waitFor(5000, () -> rows(main, 1).equals(List.of("1002"))));
        MyBookDetailActivity reservation = open(main, 1, "1002");
        askCancel(reservation).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Phone.waitFor(10000, reservation::isFinishing));
        assertNull(BookDB.getInstance(Phone.app()).getBooking("1002"));
        // Both the store and the tab lose 1002, so the list was reloaded after the cancel.
        assertEquals(List.of(), rows(main, 1));

        // the cancel was sent without taking the service's own "cancel" listener: a driver's cancel still arrives
        Phone.server("/push", "{\"event\":\"cancel\",\"bookId\":\"1001\"}");
        // After its own cancel of 1001 was refused, a cancel from the server still removes 1001
        // from tab 0 and from the store.
        assertTrue(Phone.waitFor(10000, () -> rows(main, 0).isEmpty()));
        assertNull(BookDB.getInstance(Phone.app()).getBooking("1001"));
    }
}
