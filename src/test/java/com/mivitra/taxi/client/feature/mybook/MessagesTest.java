/*
 * Drives the driver chat of booking 1001: openChat goes from My booking to the detail and taps its
 * chat button, send types a text and taps Send, and shown reads the status text of the last list
 * row. The tests follow a message from sending to sent. With the socket down they follow it to
 * failed and then to a resend by tapping it. They also check that a driver's message for the open
 * booking shows in the list instead of as a notification. ChatOtherBookingTest reuses openChat and
 * nm.
 */
package com.mivitra.taxi.client.feature.mybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.service.QUPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * M4: the chat with the driver of a booking, opened from its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    static MessagesActivity openChat() {
        // Relies on MyBookTest.openMyBook signing in and filling the store; the first tab must
        // list booking 1001, or open fails its own assertion.
        MyBookDetailActivity detail = MyBookTest.open(MyBookTest.openMyBook(), 0, "1001");
        detail.btnChat.performClick();
        assertTrue(Phone.waitFor(MessagesActivity.class));
        return (MessagesActivity) Phone.current();
    }

    static void send(MessagesActivity chat, String text) {
        chat.edtContentMessage.setText(text);
        chat.btnSendMessage.performClick();
    }

    /** The delivery state the last row shows. */
    static String shown(MessagesActivity chat) {
        // Builds the last row through getView instead of reading a child view, so it does not
        // depend on layout; the list must hold at least one message.
        int last = chat.mListViewMessage.getAdapter().getCount() - 1;
        View row = chat.mListViewMessage.getAdapter().getView(last, null, chat.mListViewMessage);
        return ((TextView) row.findViewById(R.id.tvStatusMessage)).getText().toString();
    }

    static NotificationManager nm() {
        return (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void sentMessagesShowSendingThenSentAndTheDriversArriveInTheOpenChat() {
        MessagesActivity chat = openChat();
        assertEquals("Carlos", chat.getSupportActionBar().getTitle());
        send(chat, "I am at the corner");
        assertEquals(chat.getString(R.string.message_sending), shown(chat));
        String sent = chat.getString(R.string.message_sent);
        assertTrue(Phone.waitFor(10000, () -> sent.equals(shown(chat))));
        // Status 1 in the store goes with the sent label; the next test checks 0 for the failed
        // one.
        assertEquals(1, BookDB.getInstance(Phone.app()).getMessages("1001").get(0).getStatus());

        Phone.server("/push", "{\"event\":\"chat\",\"bookId\":\"1001\",\"body\":\"On my way\"}");
        assertTrue(Phone.waitFor(10000, () -> Phone.texts().contains("On my way")));
        // No notification: a message for the booking whose chat is open is shown in place.
        assertTrue(shadowOf(nm()).getAllNotifications().isEmpty());
    }

    @Test
    public void aMessageWithoutAckFailsAfterEightSecondsAndATapSendsItAgain() {
        MessagesActivity chat = openChat();
        QUPService service = MyBookTest.offline();
        send(chat, "Are you there?");
        // Running 6000, then waiting up to 6000 more, brackets the eight seconds in the test's
        // name: the message is still sending at six and has failed before twelve.
        Phone.run(6000);
        assertEquals(chat.getString(R.string.message_sending), shown(chat));
        String failed = chat.getString(R.string.message_failed);
        assertTrue(Phone.waitFor(6000, () -> Phone.texts().contains(failed)));
        // Status 0 in the store is what the failed row shows.
        assertEquals(0, BookDB.getInstance(Phone.app()).getMessages("1001").get(0).getStatus());

        MyBookTest.online(service);
        // Tapping the last visible child, the failed message, resends it; the app goes back online
        // first so the retry can get its acknowledgement.
        chat.mListViewMessage.getChildAt(chat.mListViewMessage.getChildCount() - 1).performClick();
        assertEquals(chat.getString(R.string.message_sending), shown(chat));
        String sent = chat.getString(R.string.message_sent);
        assertTrue(Phone.waitFor(10000, () -> Phone.texts().contains(sent)));
        // Still one row after the retry: the resend reuses the failed row instead of adding a
        // second.
        assertEquals(1, chat.mListViewMessage.getAdapter().getCount());
    }
}
