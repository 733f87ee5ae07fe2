/*
 * Tests BookDB as it is filled from getLB replies: bookings are built as JSON by book() and parsed
 * by books() with Book.BookingTypeAdapter. They are then read back by id, by page and by
 * reservation flag. The tests check that a reservation moves lists when its status changes, that a
 * booking with a known bookId replaces the old one in place, and that chat messages survive
 * clear() but go with deleteBooking.
 */
package com.mivitra.taxi.client.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.Phone;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The booking store as getLB, the booking lists and the chat use it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDBTest {

    private final BookDB db = BookDB.getInstance(Phone.app());

    /** Books as QUPService reads them from a getLB reply. */
    private static List<Book> books(String json) {
        // Registers the same type adapter the app uses, so status strings such as "booked" map to
        // Book constants as in a real reply.
        Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter()).create();
        return gson.fromJson(json, new TypeToken<List<Book>>() {}.getType());
    }

    /**
     * Each booking gets the pickup address "Main St " plus its id, so a test can tell which
     * record's fields were kept.
     */
    private static String book(String id, String status, boolean reservation) {
        return "{\"bookId\":\"" + id + "\",\"status\":\"" + status + "\",\"reservation\":" + reservation
                + ",\"request\":{\"pickup\":{\"address\":\"Main St " + id + "\",\"geo\":[106.7,10.8]}}}";
    }

    private static List<String> ids(List<Book> list) {
        List<String> ids = new ArrayList<>();
        for (Book b : list) ids.add(b.getBookId());
        return ids;
    }

    @Test
    public void reservationsAreSplitByStatusAndFollowIt() {
        db.addListBooking(books("[" + book("1", "booked", false) + "," + book("2", "engaged", false) + "]"));
        // Two plain bookings and two reservations, stored by separate calls.
        db.addListBooking(books("[" + book("3", "pending", true) + "," + book("4", "confirmed", true) + "]"));

        assertEquals(List.of("1", "2"), ids(db.getListBooking(0, 20, false)));
        assertEquals(List.of("3", "4"), ids(db.getListBooking(0, 20, true)));
        // The first argument skips entries: from the reservations [3, 4], skipping 1 leaves [4].
        assertEquals(List.of("4"), ids(db.getListBooking(1, 20, true)));
        // a page it does not hold: the caller asks the server
        assertNull(db.getListBooking(20, 20, false));

        // noDriver puts a reservation back to pending: it moves to the bookings
        db.updateStatus("3", Book.PENDING);
        // After the status change, 3 is no longer a reservation and follows 1 and 2 in the
        // bookings.
        assertEquals(List.of("1", "2", "3"), ids(db.getListBooking(0, 20, false)));
    }

    @Test
    public void sameBookIdIsReplacedInPlace() {
        db.addListBooking(books("[" + book("1", "pending", false) + "," + book("2", "pending", false) + "]"));
        // The second record for bookId 1 carries status booked and a driver name.
        Book accepted = books("[" + book("1", "booked", false) + "]").get(0);
        accepted.setDriverFirstName("Ann");
        db.addBook(accepted);

        // Order stays [1, 2], so the new record took the old one's place rather than being
        // appended.
        assertEquals(List.of("1", "2"), ids(db.getListBooking(0, 20, false)));
        assertEquals("Ann", db.getBooking("1").getDriverFirstName());
        assertEquals(Book.CONFIRM, db.getBooking("1").getStatus());
        assertEquals("Main St 1", db.getBooking("1").getPickup().getAddress());
    }

    @Test
    public void chatKeepsItsStatusThroughARefreshAndGoesWithTheBooking() {
        db.addListBooking(books("[" + book("1", "booked", false) + "]"));
        db.addMessageSend(new Message("chat-1-5", true, "On my way?", "10:00", 2), "1");
        db.addMessageReceiver(new Message("d-7", false, "Yes", "10:01", 1), "1");
        // The same received message id is added twice; the chat size of 2 checked after the
        // refresh shows it is stored once.
        db.addMessageReceiver(new Message("d-7", false, "Yes", "10:01", 1), "1");
        // The sent message's status changes from 2 to 1; the refresh must keep the 1.
        db.updateMessageStatus("chat-1-5", 1);

        // getLB clears the bookings before loading them again
        db.clear();
        db.addListBooking(books("[" + book("1", "booked", false) + "]"));
        ArrayList<Message> chat = db.getMessages("1");
        assertEquals(2, chat.size());
        assertEquals(1, chat.get(0).getStatus());
        assertEquals("Yes", chat.get(1).getMessage());

        // Deleting the booking must also delete its messages, so the chat for 1 reads back empty.
        db.deleteBooking("1");
        assertNull(db.getBooking("1"));
        assertEquals(0, db.getMessages("1").size());
    }
}
