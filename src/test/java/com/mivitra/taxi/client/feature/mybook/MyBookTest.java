/*
 * Signs a passenger in, opens My booking from the drawer and reads the two pager tabs, found by
 * their fragment argument, turning list rows into booking ids. The other mybook tests reuse these
 * helpers. They also reuse the offline and online pair: offline binds to the service and drops its
 * socket until a send reports the connection error, and online restarts the service. The tests
 * here check that each booking sits in its own tab and moves when a reservation's trip starts, and
 * that the list loads its next page from the server and retries a page that failed while offline.
 */
package com.mivitra.taxi.client.feature.mybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.service.PhoneCalendar;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.core.service.QUpListener;
import com.mivitra.taxi.client.feature.launch.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * M1: the drawer's My booking lists bookings and reservations in two tabs, in pages.
 */
@RunWith(RobolectricTestRunner.class)
public class MyBookTest {

    /** Signs in, waits for getLB to fill the store, and opens My booking from the drawer. */
    static QUpMainActivity openMyBook() {
        // the phone's calendar, where reservations keep their reminders
        Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        QUpMainActivity main = Phone.signedIn();
        // 1002 is the reservation; waiting for it ensures the store holds it before My booking
        // reads the store.
        assertTrue(Phone.waitFor(10000, () -> BookDB.getInstance(Phone.app()).getBooking("1002") != null));
        return myBooking(main);
    }

    static QUpMainActivity myBooking(QUpMainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Picks the drawer entry by its menu id, 3, through getPositionById, so the position
        // follows the menu's order.
        drawer.performItemClick(null, ((MenuAdapter) drawer.getAdapter()).getPositionById(3), 0);
        Phone.idle();
        return main;
    }

    static MyBookFragment tab(QUpMainActivity main, int position) {
        Fragment pager = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            // Each tab fragment carries its index under the MyBookFragment argument; null entries
            // in the child fragment manager's list are skipped.
            if (f != null && f.getArguments().getInt("MyBookFragment") == position) {
                return (MyBookFragment) f;
            }
        }
        throw new AssertionError("no tab " + position);
    }

    /** The booking ids a tab lists, section headers left out. */
    static List<String> rows(QUpMainActivity main, int position) {
        ListAdapter adapter = tab(main, position).mListViewBook.getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items that are not a Book are section headers and are left out, so the result holds
            // ids only.
            if (adapter.getItem(i) instanceof Book) {
                ids.add(((Book) adapter.getItem(i)).getBookId());
            }
        }
        return ids;
    }

    /** Taps the booking's row in a tab and waits for its detail. */
    static MyBookDetailActivity open(QUpMainActivity main, int position, String bookId) {
        ListView list = tab(main, position).mListViewBook;
        // Clicks every row whose id matches; if none matches, nothing is clicked and the checks
        // below fail.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Book && ((Book) item).getBookId().equals(bookId)) {
                list.performItemClick(null, i, 0);
            }
        }
        assertTrue(Phone.waitFor(MyBookDetailActivity.class));
        // Also checks that the detail received the booking that was tapped.
        assertEquals(bookId, ((MyBookDetailActivity) Phone.current()).getBook().getBookId());
        return (MyBookDetailActivity) Phone.current();
    }

    /** The phone loses its connection: the app's socket goes down (once a send finds it down). */
    static QUPService offline() {
        // A one-element array lets the anonymous connection hand the bound service back to this
        // method.
        QUPService[] service = new QUPService[1];
        Phone.app().bindService(new Intent(Phone.app(), QUPService.class), new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((QUPService.LocalService) binder).getService();
            }
            @Override public void onServiceDisconnected(ComponentName name) { }
        }, 0);
        // Binding with flag 0 does not create the service, so it must already be running from
        // sign-in; idle delivers onServiceConnected before service[0] is read.
        Phone.idle();
        service[0].disconnect();
        String error = Phone.app().getString(R.string.error_connection);
        // Each poll sends a ping until the connection-error toast appears; the current activity is
        // passed as the listener, so it must implement QUpListener.
        assertTrue(Phone.waitFor(5000, () -> {
            service[0].callSocketWithoutOn(new JSONObject(), "ping", (QUpListener) Phone.current());
            return error.equals(ShadowToast.getTextOfLatestToast());
        }));
        // Clears the toast so that later checks do not see this one.
        ShadowToast.reset();
        return service[0];
    }

    /** Back online: the system restarts the sticky service, which connects again; waits for the banner. */
    static void online(QUPService service) {
        service.onStartCommand(new Intent(), 0, 1);
        String connected = Phone.app().getString(R.string.connected);
        // Waits for the connected text anywhere on screen; callers rely on it before they push or
        // scroll again.
        assertTrue(Phone.waitFor(15000, () -> Phone.texts().contains(connected)));
    }

    @Test
    public void myBookingListsBookingsAndReservationsAndFollowsTheirChanges() {
        QUpMainActivity main = openMyBook();
        // Tab 0 lists only booking 1001.
        assertEquals(List.of("1001"), rows(main, 0));
        // the reservations tab loads when the user picks it
        assertEquals(List.of(), rows(main, 1));
        ((ViewGroup) main.findViewById(R.id.pagerTabStrip)).getChildAt(1).performClick();
        assertTrue(Phone.waitFor(5000, () -> rows(main, 1).equals(List.of("1002"))));
        assertTrue(Phone.texts().contains("3321 16th St, San Francisco, CA 94114, USA"));

        // a reservation whose trip starts moves to the bookings tab
        Phone.server("/push", "{\"event\":\"startedTrip\",\"bookId\":\"1002\"}");
        assertTrue(Phone.waitFor(10000, () -> rows(main, 1).isEmpty()));
        // The reservation whose trip started is now listed before 1001 in tab 0.
        assertEquals(List.of("1002", "1001"), rows(main, 0));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageFromTheServerAgainAfterAFailedTry() {
        // 21 bookings: sign-in stores the first 20, the server holds the 21st
        Phone.storePassenger();
        // Each nb push adds one booking for the stored passenger's phone, so all of them exist
        // before the launch below fetches the first page.
        for (int i = 0; i < 20; i++) {
            Phone.server("/push", "{\"event\":\"nb\",\"phone\":\"+14155550123\",\"pickup\":\"sfo\"}");
        }
        Phone.launch(SplashActivity.class);
        assertTrue(Phone.waitFor(QUpMainActivity.class));
        assertTrue(Phone.waitFor(10000, () -> {
            // getListBooking(0, 20, false) reads up to 20 stored bookings; the null check lets
            // polling go on whatever the store returns before the page is written.
            List<Book> stored = BookDB.getInstance(Phone.app()).getListBooking(0, 20, false);
            return stored != null && stored.size() == 20;
        }));
        QUpMainActivity main = myBooking((QUpMainActivity) Phone.current());
        assertEquals(20, rows(main, 0).size());

        // offline, the next page fails
        QUPService service = offline();
        ListView list = tab(main, 0).mListViewBook;
        // Selecting the last row is the scroll to the end that asks for the next page; offline,
        // the request gives the connection-error toast and the list keeps 20.
        list.setSelection(list.getAdapter().getCount() - 1);
        Phone.idle();
        assertEquals(main.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(20, rows(main, 0).size());

        // back online, scrolling to the end again loads it
        online(service);
        // Going back to the top and idling first makes the later selection of the last row a new
        // move to the end, which asks for the page again.
        list.setSelection(0);
        Phone.idle();
        list.setSelection(list.getAdapter().getCount() - 1);
        assertTrue(Phone.waitFor(10000, () -> rows(main, 0).size() == 21));
    }
}
