/*
 * Feeds push payloads to the app in two ways: as a broadcast with the receive action, and directly
 * into NotificationService.onHandleIntent. The first test checks that an editBooking push updates
 * the stored booking and posts a notification that opens its detail. The second checks that a
 * complete push is dropped while no passenger is stored or when the message type is
 * deleted_messages, and that otherwise it opens the receipt.
 */
package com.mivitra.taxi.client.feature.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * P3: booking events that come as a push message (GCM) are handled as the socket's are.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private static NotificationManager nm() {
        return (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A push as Play services hands it to the app. */
    private static Intent push(String message) {
        // The payload travels as the string extra named message, holding the JSON the app reads.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
    }

    @Test
    public void pushMessageUpdatesTheBookingAndNotifies() {
        Phone.signedIn();
        // Booking 1001 must be stored before the edit so the changed note can be read back.
        assertTrue(Phone.waitFor(10000, () -> BookDB.getInstance(Phone.app()).getBooking("1001") != null));

        Phone.app().sendBroadcast(push("{\"action\":\"editBooking\",\"data\":{\"bookId\":\"1001\",\"dt\":{\"request\":{\"note\":\"Gate 3\"}}}}"));
        assertTrue(Phone.waitFor(10000, () -> !shadowOf(nm()).getAllNotifications().isEmpty()));
        Notification n = shadowOf(nm()).getAllNotifications().get(0);
        assertEquals("Your booking was changed by the operator.", n.extras.getString(Notification.EXTRA_TEXT));
        // The intent inside the notification's PendingIntent shows that a tap opens the detail,
        // with the booking id in the book extra.
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MyBookDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("1001", target.getStringExtra("book"));
        assertEquals("Gate 3", BookDB.getInstance(Phone.app()).getBooking("1001").getNote());
    }

    @Test
    public void onlyMessagesForASignedInPassengerAreHandled() {
        // Built and created through Robolectric but not started, so the test calls onHandleIntent
        // itself on this thread.
        NotificationService service = Robolectric.buildService(NotificationService.class, new Intent(Phone.app(), NotificationService.class))
                .create().get();
        Intent complete = push("{\"action\":\"complete\",\"data\":{\"payment\":{\"type\":\"cash\"},\"ticket\":{\"bookId\":\"1001\","
                + "\"currencyISO\":\"USD\",\"total\":12.5,\"tip\":0,\"promoAmount\":0,\"airportSurcharge\":0,\"fare\":11,"
                + "\"subTotal\":11,\"techFee\":1.5,\"heavyTraffic\":0,\"techFeeActive\":true}}}");

        // signed out: dropped
        service.onHandleIntent(complete);
        // signed in, but Play services telling of deleted messages
        Phone.storePassenger();
        // A copy of the same push with message_type set to deleted_messages; the passenger is
        // stored now, so this drop comes from the message type.
        service.onHandleIntent(new Intent(complete).putExtra("message_type", "deleted_messages"));
        // Neither call above started an activity or posted a notification.
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
        assertTrue(shadowOf(nm()).getAllNotifications().isEmpty());

        // The same intent, signed in and without that type, opens the receipt screen with the
        // ticket's booking id.
        service.onHandleIntent(complete);
        Intent started = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(PaymentCompletedActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1001", started.getStringExtra("receipt_bookId"));
    }
}
