/*
 * Opens the chat of booking 1001 through MessagesTest's helpers, then has the server push a chat
 * event for booking 1002. It checks that this message becomes a notification whose tap opens the
 * chat of 1002, while the chat that is open stays as it was. The message is still stored under
 * 1002, so it is kept even though this chat does not show it.
 */
package com.mivitra.taxi.client.feature.mybook;

import static com.mivitra.taxi.client.feature.mybook.MessagesTest.nm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.client.core.database.BookDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J17: a driver's message goes to the chat of its own booking, whichever chat is open.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatOtherBookingTest {

    @Test
    public void aMessageForAnotherBookingIsNotifiedNotShownInTheOpenChat() {
        MessagesActivity chat = MessagesTest.openChat();
        // Row count before the push; the equality at the end proves the message for the other
        // booking added no row to this list.
        int rows = chat.mListViewMessage.getAdapter().getCount();

        Phone.server("/push", "{\"event\":\"chat\",\"bookId\":\"1002\",\"body\":\"About your reservation\"}");
        // The notification is the first sign that the push was handled; idle then runs any queued
        // work before the checks read the result.
        assertTrue(Phone.waitFor(10000, () -> !shadowOf(nm()).getAllNotifications().isEmpty()));
        Phone.idle();
        Notification n = shadowOf(nm()).getAllNotifications().get(0);
        assertEquals("About your reservation", n.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reads the intent inside the notification's PendingIntent, so the test
        // sees where a tap leads: the chat activity, with the booking id in the book extra.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessagesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1002", open.getStringExtra("book"));

        assertEquals(rows, chat.mListViewMessage.getAdapter().getCount());
        assertFalse(Phone.texts().contains("About your reservation"));
        assertEquals("About your reservation", BookDB.getInstance(Phone.app()).getMessages("1002").get(0).getMessage());
    }
}
