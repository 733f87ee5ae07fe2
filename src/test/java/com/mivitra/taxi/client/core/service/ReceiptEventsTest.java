/*
 * Checks the events that close a booking and the events that must leave bookings alone, using
 * BookingEventsTest's sign-in, push and notification helpers. A closed booking must raise a
 * notification that opens ReceiptDetailActivity with a Receipt for that booking, and the booking
 * must be gone from BookDB. The second test pushes every event for a booking id the phone does not
 * hold. It then compares the stored list from before and after, and checks that only the expected
 * notifications were logged.
 */
package com.mivitra.taxi.client.core.service;

import static com.mivitra.taxi.client.core.service.BookingEventsTest.db;
import static com.mivitra.taxi.client.core.service.BookingEventsTest.notified;
import static com.mivitra.taxi.client.core.service.BookingEventsTest.notifiedBook;
import static com.mivitra.taxi.client.core.service.BookingEventsTest.push;
import static com.mivitra.taxi.client.core.service.BookingEventsTest.signedInWithBookings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.google.gson.Gson;
import com.mivitra.taxi.Phone;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * P1: bookings the server ends (cancel, no show, incident) leave the store and notify with a
 * receipt; events for a booking the phone does not hold change nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptEventsTest {

    /**
     * Read after the reservation is cancelled to check that its reminder was removed.
     */
    private PhoneCalendar calendar;

    @Before
    public void setUp() {
        calendar = signedInWithBookings();
    }

    private static Receipt receipt(String text, String bookId) {
        // Waits for the notification and checks that it opens the receipt screen with a serialized
        // Receipt for this booking. It also checks that the booking is no longer in the store.
        Intent intent = notified(text);
        assertEquals(ReceiptDetailActivity.class.getName(), intent.getComponent().getClassName());
        Receipt receipt = (Receipt) intent.getSerializableExtra("receipt");
        assertEquals(bookId, receipt.getBookId());
        assertNull(db().getBooking(bookId));
        return receipt;
    }

    private static String newBooking() throws Exception {
        // A pickup without a destination is enough for the server to create a booking; its id
        // comes back in the pushed info.
        String id = push("{\"event\":\"nb\",\"phone\":\"+14155550123\",\"pickup\":\"caltrain-sf\"}").getJSONObject("info").getString("bookId");
        notifiedBook("Your booking was sent. We are looking for a driver.", id);
        return id;
    }

    @Test
    public void endedBookingsGiveReceipts() throws Exception {
        // Confirming 1002 first gives it a calendar reminder, so the cancellation below can be
        // shown to remove it.
        push("{\"event\":\"confirmed\",\"bookId\":\"1002\"}");
        notifiedBook("A driver accepted your booking.", "1002");
        push("{\"event\":\"cancel\",\"bookId\":\"1002\",\"canceller\":\"driver\",\"charge\":true}");
        // The text shows $13.50 while the receipt's fare is 12.0, so the amount in the text is not
        // the fare field.
        Receipt cancelled = receipt("Your booking was cancelled. You were charged $13.50.", "1002");
        assertEquals("Aisha Khan", cancelled.getDriverName());
        assertEquals("Canceled by driver", cancelled.getPaidBy());
        assertEquals(12.0, cancelled.getFare(), 1e-9);
        assertEquals("", calendar.reminders());

        push("{\"event\":\"noShow\",\"bookId\":\"1001\"}");
        Receipt noShow = receipt("Your booking was closed as a no show. You were charged $9.50.", "1001");
        assertEquals("No show", noShow.getPaidBy());
        // A no-show receipt carries transaction status 6.
        assertEquals(6, noShow.getTransactionStatus());

        String byOperator = newBooking();
        push("{\"event\":\"cancel\",\"bookId\":\"" + byOperator + "\",\"canceller\":\"CC\"}");
        // A canceller of CC gives "Canceled by CC" and an operator text that mentions no charge.
        assertEquals("Canceled by CC", receipt("The operator cancelled your booking.", byOperator).getPaidBy());

        String incident = newBooking();
        push("{\"event\":\"incident\",\"bookId\":\"" + incident + "\"}");
        // An incident opens the main screen rather than a receipt, yet the booking must still be
        // removed.
        assertEquals(QUpMainActivity.class.getName(), notified("Your trip ended without payment.").getComponent().getClassName());
        assertNull(db().getBooking(incident));
    }

    @Test
    public void eventsChangeOnlyBookingsThePhoneHolds() throws Exception {
        // noDriver puts a reservation still waiting for a driver back to pending
        push("{\"event\":\"noDriver\",\"bookId\":\"1002\"}");
        notifiedBook("No driver is free yet. We keep trying.", "1002");
        // The reservation has no driver yet, so this push puts it back to PENDING.
        assertEquals(Book.PENDING, db().getBooking("1002").getStatus());

        Gson gson = new Gson();
        // The stored bookings from getListBooking(0, 20, false) are serialized with Gson, so a
        // change in any field shows as a string difference.
        String before = gson.toJson(db().getListBooking(0, 20, false));
        // One payload holds ids, info, a destination, ticket details and chat fields, and all of
        // them name booking 4242, which the phone does not hold.
        String event = "{\"id\":\"x-4242\",\"bookId\":\"4242\",\"charge\":false,\"ticketDetail\":{\"bookId\":\"4242\"},"
                + "\"destination\":{\"address\":\"Elsewhere\",\"geo\":[-122.4,37.7]},\"body\":\"Hi\",\"code\":1,"
                + "\"info\":{\"bookId\":\"4242\",\"status\":\"booked\",\"canceller\":\"CC\",\"dt\":{\"request\":{\"note\":\"n\"}}}}";
        for (String name : new String[]{"accept", "confirmed", "arrive", "startedTrip", "drop", "updateBDestination",
                "editBooking", "updateBooking", "noDriver", "noShow", "cancel", "cancelResult", "incident", "chat"}) {
            // Sent with Phone.server directly, so nothing about the server's reply is asserted for
            // these pushes.
            Phone.server("/push", "{\"event\":\"" + name + "\",\"args\":[" + event + "]}");
        }
        // pickup and f1 carry the booking id in other shapes: a bare string, and the third item of
        // an inner array. They are therefore sent on their own.
        Phone.server("/push", "{\"event\":\"pickup\",\"args\":[\"4242\"]}");
        Phone.server("/push", "{\"event\":\"f1\",\"args\":[[37.7,-122.4,\"4242\"]]}");
        // handled in order: when this one shows, the ones before it were handled
        push("{\"event\":\"arrive\",\"bookId\":\"1001\"}");
        notifiedBook("Your driver has arrived.", "1001");
        // Exactly two notifications were logged, for 1002 and then 1001, so none of the 4242
        // events raised one.
        assertEquals(List.of("1002", "1001"), ShadowLog.getLogsForTag("direct_tag notification").stream().map(l -> l.msg).collect(Collectors.toList()));
        // The stored list must be unchanged by all the 4242 events.
        assertEquals(before, gson.toJson(db().getListBooking(0, 20, false)));
        // Booking 4242 must not have been added by any of them.
        assertNull(db().getBooking("4242"));

        // an acceptance whose fleet comes only with the driver
        Phone.server("/push", "{\"event\":\"accept\",\"args\":[{\"id\":\"a-1002\",\"info\":{\"bookId\":\"1002\",\"status\":\"booked\","
                + "\"drvInfo\":{\"vehicleType\":\"SUV\",\"liked\":\"97\",\"plateNumber\":\"5JKL012\",\"firstName\":\"Aisha\","
                + "\"lastName\":\"Khan\",\"avatar\":\"/a.png\",\"phone\":\"+14155550204\",\"fleetId\":\"royal\"}}}]}");
        notifiedBook("A driver accepted your booking.", "1002");
        // The fleet id comes only inside drvInfo, yet the driver's plate number must still be
        // stored on 1002.
        assertEquals("5JKL012", db().getBooking("1002").getPlateNumber());
    }
}
