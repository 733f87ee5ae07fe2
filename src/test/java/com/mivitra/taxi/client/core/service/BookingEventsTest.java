/*
 * Drives the app through server-pushed booking events from end to end. Each test signs in with
 * seeded bookings, has the test server push an event, and waits for three results: the
 * notification it raises, the acknowledgement QUPService logs, and the change stored in BookDB.
 * The static helpers here are shared with ReceiptEventsTest. PhoneCalendar is registered under the
 * calendar authority, so reminders written for confirmed reservations can be read back and
 * compared as one string.
 */
package com.mivitra.taxi.client.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Instant;

/**
 * P1: booking events the server pushes on the socket are acknowledged, update the stored booking
 * and show a notification that opens the booking.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingEventsTest {

    /**
     * Registered fresh for each test and read after confirmations and trip starts to check which
     * reminders exist.
     */
    private PhoneCalendar calendar;

    @Before
    public void setUp() {
        calendar = signedInWithBookings();
    }

    /** Signs in with a phone calendar and waits until the seeded bookings are stored. */
    static PhoneCalendar signedInWithBookings() {
        // The provider is registered before sign-in, so calendar calls made from then on resolve
        // to this in-memory database.
        PhoneCalendar calendar = Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        Phone.signedIn();
        // Booking 1002 is one of the seeded bookings. Waiting up to 10 s for it means the stored
        // list exists before any test pushes events that name it.
        assertTrue(Phone.waitFor(10000, () -> db().getBooking("1002") != null));
        return calendar;
    }

    static BookDB db() { return BookDB.getInstance(Phone.app()); }

    static NotificationManager nm() { return (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE); }

    /** Waits for the notification with this text (each one replaces the last) and returns what it opens. */
    static Intent notified(String text) {
        // Polls until the manager holds a notification and the first one's EXTRA_TEXT equals the
        // expected text. A notification with other text keeps the wait going instead of failing at
        // once.
        assertTrue("no notification: " + text, Phone.waitFor(10000, () -> !shadowOf(nm()).getAllNotifications().isEmpty()
                && text.equals(shadowOf(nm()).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT))));
        // The content intent is a PendingIntent. Its shadow returns the Intent it was built from,
        // so the target and extras are checked without launching anything.
        Intent intent = shadowOf(shadowOf(nm()).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // Every notification checked here must mark its intent with is_from_notification set to
        // true.
        assertTrue(intent.getBooleanExtra("is_from_notification", false));
        return intent;
    }

    /** Waits for a notification opening this booking's detail. */
    static void notifiedBook(String text, String bookId) {
        Intent intent = notified(text);
        // The intent must open MyBookDetailActivity and carry the booking id in the "book" extra.
        assertEquals(MyBookDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(bookId, intent.getStringExtra("book"));
    }

    /** Has the server send a push; returns its first argument. */
    static JSONObject push(String json) throws Exception {
        JSONObject sent = new JSONObject(Phone.server("/push", json));
        // The server's reply must report a sent count of exactly 1, alongside the args it pushed.
        assertEquals(1, sent.getInt("sent"));
        // The first arg is returned so a test can read the ids the server generated. optJSONObject
        // gives null when that arg is not an object, such as the array an f1 push carries.
        return sent.getJSONArray("args").optJSONObject(0);
    }

    static boolean acked(String id) {
        // Checks the acknowledgement through the exact message QUPService logs under its tag,
        // which includes the event id. It returns false after 5 s instead of failing, so callers
        // assert on it.
        return Phone.waitFor(5000, () -> ShadowLog.getLogsForTag("QUPService").stream()
                .anyMatch(l -> l.msg.equals("SEND callSocketWithoutOn: action : ack - " + id)));
    }

    @Test
    public void bookingWalksFromRequestToDropOff() throws Exception {
        // The nb push makes the server create a booking; its id is read from the pushed info and
        // is not chosen by the test.
        JSONObject nb = push("{\"event\":\"nb\",\"phone\":\"+14155550123\",\"pickup\":\"union-square\",\"destination\":\"ferry-building\"}");
        String id = nb.getJSONObject("info").getString("bookId");
        notifiedBook("Your booking was sent. We are looking for a driver.", id);
        assertTrue(acked(nb.getString("id")));
        // A newly sent booking is stored as PENDING.
        assertEquals(Book.PENDING, db().getBooking(id).getStatus());

        JSONObject accept = push("{\"event\":\"accept\",\"bookId\":\"" + id + "\"}");
        notifiedBook("A driver accepted your booking.", id);
        assertTrue(acked(accept.getString("id")));
        // The driver's details come from the server's accept payload, so later checks compare
        // against whatever it sent.
        JSONObject driver = accept.getJSONObject("info").getJSONObject("drvInfo");
        assertEquals(Book.CONFIRM, db().getBooking(id).getStatus());
        assertEquals(driver.getString("firstName"), db().getBooking(id).getDriverFirstName());

        push("{\"event\":\"arrive\",\"bookId\":\"" + id + "\"}");
        notifiedBook("Your driver has arrived.", id);
        JSONObject started = push("{\"event\":\"startedTrip\",\"bookId\":\"" + id + "\"}");
        notifiedBook("Your trip has started.", id);
        // startedTrip carries the driver's location under offeredInfo; the stored latitude must
        // match it within 1e-6.
        assertEquals(started.getJSONObject("offeredInfo").getJSONObject("location").getDouble("lat"), db().getBooking(id).getDriverLat(), 1e-6);

        // f1 is sent with Phone.server instead of push(), because its first arg is an array. Item
        // 0 of that array is compared below with the stored latitude.
        JSONObject moved = new JSONObject(Phone.server("/push", "{\"event\":\"f1\",\"bookId\":\"" + id + "\"}"));
        double lat = moved.getJSONArray("args").getJSONArray(0).getDouble(0);
        // The stored latitude must equal the pushed value exactly. No notification is awaited for
        // this event.
        assertTrue(Phone.waitFor(10000, () -> db().getBooking(id).getDriverLat() == lat));

        push("{\"event\":\"pickup\",\"bookId\":\"" + id + "\"}");
        notifiedBook("Your booking is picked up.", id);
        assertEquals(Book.IN_CAR, db().getBooking(id).getStatus());
        push("{\"event\":\"updateBDestination\",\"bookId\":\"" + id + "\",\"placeId\":\"sfo\"}");
        notifiedBook("The driver changed your destination.", id);
        // The destination from placeId sfo must be stored with an address that starts with the
        // airport's name.
        assertTrue(db().getBooking(id).getDestination().getAddress().startsWith("San Francisco International Airport"));
        push("{\"event\":\"drop\",\"bookId\":\"" + id + "\"}");
        notifiedBook("Your booking is dropped off.", id);
        assertEquals(Book.DROP_OFF, db().getBooking(id).getStatus());

        // The user taps the notification: the booking's detail with its driver.
        shadowOf(nm()).getAllNotifications().get(0).contentIntent.send();
        assertTrue(Phone.waitFor(MyBookDetailActivity.class));
        // The detail screen must show the driver's first and last name from the accept payload,
        // joined by a space.
        assertTrue(Phone.texts().toString(), Phone.texts().contains(driver.getString("firstName") + " " + driver.getString("lastName")));
    }

    @Test
    public void confirmedReservationIsRemindedUntilItStarts() throws Exception {
        JSONObject confirmed = push("{\"event\":\"confirmed\",\"bookId\":\"1002\"}");
        notifiedBook("A driver accepted your booking.", "1002");
        assertTrue(acked(confirmed.getString("id")));
        // A confirmed reservation is stored as CONFIRM_PRE, not CONFIRM.
        assertEquals(Book.CONFIRM_PRE, db().getBooking("1002").getStatus());
        // at the pickup time, alerting the fleet's paxAppAlert (30) times 60 before, as QUPService passes it
        String reminder = "Taxi reservation 1002 1800 " + Instant.parse(db().getBooking("1002").getPickUpTime()).getEpochSecond() + ";";
        // reminders() must return exactly one entry, whose start seconds come from the booking's
        // stored pickup time.
        assertEquals(reminder, calendar.reminders());

        // a second acceptance of a confirmed reservation: another text, no second reminder
        push("{\"event\":\"confirmed\",\"bookId\":\"1002\"}");
        notifiedBook("Your booking was accepted again.", "1002");
        // The reminders string must still hold that single entry after the second confirmation.
        assertEquals(reminder, calendar.reminders());

        push("{\"event\":\"updateBooking\",\"bookId\":\"1002\",\"note\":\"Gate 3\"}");
        // This event raises no notification that is checked, so the test waits until the stored
        // note changes.
        assertTrue(Phone.waitFor(10000, () -> "Gate 3".equals(db().getBooking("1002").getNote())));
        push("{\"event\":\"editBooking\",\"bookId\":\"1002\",\"placeId\":\"oak\"}");
        notifiedBook("Your booking was changed by the operator.", "1002");
        assertTrue(db().getBooking("1002").getDestination().getAddress().startsWith("1 Airport Dr, Oakland"));

        push("{\"event\":\"startedTrip\",\"bookId\":\"1002\"}");
        notifiedBook("Your trip has started.", "1002");
        // Starting the trip must remove the reminder, leaving the calendar empty, and move the
        // booking from CONFIRM_PRE to CONFIRM.
        assertEquals("", calendar.reminders());
        assertEquals(Book.CONFIRM, db().getBooking("1002").getStatus());
    }
}
