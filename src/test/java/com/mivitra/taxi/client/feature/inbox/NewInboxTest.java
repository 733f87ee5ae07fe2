/*
 * Checks the newInbox push. After sign-in with one unread message, the test server pushes a new
 * one, and the drawer count must reach 2. Sending the notification's intent must bring up a main
 * activity with InboxFragment and a dialog showing the message. Once the message is open, the
 * count must return to 1.
 */
package com.mivitra.taxi.client.feature.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.menu.MenuAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * P5: a new inbox message raises the count on the drawer's inbox row and comes as a notification
 * that opens it in the inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class NewInboxTest {

    /** The count the drawer's inbox row shows ("" when hidden). */
    private static String inboxCount(QUpMainActivity main) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        MenuAdapter menu = (MenuAdapter) drawer.getAdapter();
        // Binds a fresh row view from the adapter instead of reading a drawer child, so the count
        // is read even when that row is not laid out.
        TextView count = menu.getView(menu.getPositionById(6), null, drawer).findViewById(R.id.tvMenuCount);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void newInboxRaisesTheCountAndItsNotificationOpensIt() throws Exception {
        QUpMainActivity main = Phone.signedIn();
        // one unread message on the server
        assertTrue(Phone.waitFor(10000, () -> "1".equals(inboxCount(main))));

        // The push is addressed to the signed-in passenger's phone and carries the message's title
        // and content.
        Phone.server("/push", "{\"event\":\"newInbox\",\"phone\":\"+14155550123\",\"title\":\"Holiday hours\",\"content\":\"We run all night.\"}");
        // The count must rise from 1 to 2 before anything is read.
        assertTrue(Phone.waitFor(10000, () -> "2".equals(inboxCount(main))));
        NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Phone.waitFor(10000, () -> !shadowOf(nm).getAllNotifications().isEmpty()));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification text is fixed and includes neither the message's title nor its content.
        assertEquals("You have a new message from Taxi.", n.extras.getString(Notification.EXTRA_TEXT));

        // the user taps it: the inbox opens with the message, now read
        n.contentIntent.send();
        // Sending the PendingIntent starts an activity. The wait ends only when the current
        // activity is a QUpMainActivity and a dialog exists.
        assertTrue(Phone.waitFor(10000, () -> Phone.current() instanceof QUpMainActivity && ShadowDialog.getLatestDialog() != null));
        // Later checks use the activity that is current now, not main.
        QUpMainActivity shown = (QUpMainActivity) Phone.current();
        assertTrue(shown.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof InboxFragment);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("We run all night.", message.getText().toString());
        // Opening the message marks it read, which brings the count back to 1.
        assertTrue(Phone.waitFor(10000, () -> "1".equals(inboxCount(shown))));
    }
}
