/*
 * Tests the left drawer of the main screen: rows are chosen by menu id and the result is read from
 * the fragment in content_frame. choose maps a menu id to its list position through
 * MenuAdapter.getPositionById, clicks that row and calls Phone.idle before the caller checks the
 * screen. shown returns whatever fragment content_frame holds at that moment. The tests cover the
 * unread count on the inbox row, a fleet without card payment, Back leaving the main screen, and
 * log out both online and while the connection is down.
 */
package com.mivitra.taxi.client.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.core.menu.MenuItem;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;
import com.mivitra.taxi.client.feature.about.AboutFragment;
import com.mivitra.taxi.client.feature.inbox.InboxFragment;
import com.mivitra.taxi.client.feature.mybook.MyBookActivity;
import com.mivitra.taxi.client.feature.payment.CardFragment;
import com.mivitra.taxi.client.feature.profile.ProfileFragment;
import com.mivitra.taxi.client.feature.receipt.ReceiptFragment;
import com.mivitra.taxi.client.feature.refer.ReferFragment;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * S4 and S5: each drawer item opens its screen, the inbox row shows the unread count, Log Out
 * signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {

    /**
     * The activity under test; choose and shown read it, so each test sets it before calling them.
     */
    private QUpMainActivity main;

    /**
     * Goes by id, not position, because rows can be left out; for example, CARD has position -1
     * when the fleet has no card payment.
     */
    private void choose(int menuId) {
        ListView list = (ListView) main.findViewById(R.id.left_drawer);
        int position = ((MenuAdapter) list.getAdapter()).getPositionById(menuId);
        list.performItemClick(null, position, position);
        Phone.idle();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void eachItemOpensItsScreenAndInboxShowsUnreadCount() {
        main = Phone.signedIn();
        ListView list = (ListView) main.findViewById(R.id.left_drawer);
        MenuAdapter menu = (MenuAdapter) list.getAdapter();
        // Builds the inbox row directly from the adapter; the signed-in data must leave one unread
        // message, shown as a visible "1".
        View inboxRow = menu.getView(menu.getPositionById(MenuItem.INBOX), null, list);
        assertEquals("1", ((TextView) inboxRow.findViewById(R.id.tvMenuCount)).getText().toString());
        assertEquals(View.VISIBLE, inboxRow.findViewById(R.id.tvMenuCount).getVisibility());

        // Indexed by menu id: the loop passes the index to choose as the id, so this order must
        // follow the numeric ids of the items.
        Class<?>[] screens = {ProfileFragment.class, CardFragment.class, NewBookFragment.class, MyBookActivity.class,
                ReceiptFragment.class, ReferFragment.class, InboxFragment.class, AboutFragment.class};
        for (int id = 0; id < screens.length; id++) {
            choose(id);
            Class<?> screen = screens[id];
            // The class name is the failure message, so a failing item names its screen.
            assertTrue(screen.getSimpleName(), Phone.waitFor(5000, () -> screen.isInstance(shown())));
        }
        // Back with the drawer closed leaves the main screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Once destroyed, it is no longer the activity the service and notifications turn to.
        Phone.idle();
        // Idling lets the destroy run, after which PsgActivity.getInstance must return null.
        assertNull(PsgActivity.getInstance());
    }

    @Test
    public void fleetWithoutCardsHasNoCardItem() {
        Phone.signedIn();
        // A single active cash method is stored before QUpMainActivity is launched, so the menu is
        // built without a card item.
        PaymentMethod cash = new PaymentMethod();
        cash.setType("cash");
        cash.setActive(true);
        FleetInfoDB.getInstance(Phone.app()).addPaymentMethods(Collections.singletonList(cash));
        main = (QUpMainActivity) Phone.launch(QUpMainActivity.class);
        MenuAdapter menu = (MenuAdapter) ((ListView) main.findViewById(R.id.left_drawer)).getAdapter();
        assertEquals(-1, menu.getPositionById(MenuItem.CARD));
        // Eight rows remain once CARD is left out.
        assertEquals(8, menu.getCount());
        assertTrue(shown() instanceof NewBookFragment);
        // M_BOOK must still be found through its id lookup with CARD gone.
        choose(MenuItem.M_BOOK);
        assertTrue(Phone.waitFor(5000, () -> shown() instanceof MyBookActivity));
    }

    @Test
    public void logOutClearsStoresAndOpensSignIn() {
        main = Phone.signedIn();
        // Waits until booking 1001 is stored, so its absence after log out shows that log out
        // removed it.
        assertTrue(Phone.waitFor(5000, () -> BookDB.getInstance(Phone.app()).getBooking("1001") != null));
        choose(MenuItem.EXIT);
        assertTrue(Phone.waitFor(SignInActivity.class));
        assertTrue(Phone.waitFor(5000, () -> UserInfoDB.getInstance(Phone.app()).getPassengerInfo() == null));
        assertNull(BookDB.getInstance(Phone.app()).getBooking("1001"));
    }

    @Test
    public void logOutCanBeTriedAgainAfterItFailed() throws Exception {
        main = Phone.signedIn();
        // The connection stays down for 3 s, long enough for a log out attempt while offline.
        Network.drop(main, 3000);
        assertTrue(Phone.waitFor(5000, () -> Phone.texts().contains(main.getString(R.string.no_connection))));
        choose(MenuItem.EXIT);
        // Offline, log out only shows the error_connection toast; the same main screen and
        // NewBookFragment stay.
        assertEquals(main.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
        assertSame(main, Phone.current());
        assertTrue(shown() instanceof NewBookFragment);

        // Once connected again (within 15 s), the same menu item must succeed.
        assertTrue(Phone.waitFor(15000, () -> Phone.texts().contains(main.getString(R.string.connected))));
        choose(MenuItem.EXIT);
        assertTrue(Phone.waitFor(SignInActivity.class));
    }
}
