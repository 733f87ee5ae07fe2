/*
 * Drives a signed-in main screen through socket events and checks what the passenger sees. The
 * events are a dropped and restored connection, a request whose reply never comes while another is
 * answered, a second socket registering the same phone, and a refusal on reconnect. Each test
 * starts from Phone.signedIn and polls conditions with time limits through Phone.waitFor. It then
 * checks the end state: which screen is current, whether notifications are gone and whether the
 * stored passenger is cleared. okMessage is shared by the last two tests: it waits for a showing
 * dialog with the given message and presses its positive button.
 */
package com.mivitra.taxi.client.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.service.QUpListener;
import com.mivitra.taxi.client.feature.signin.SignInActivity;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * S6 and S8: the connection banner follows the socket; a kicked-out passenger is told why and
 * sent back to sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /**
     * The main screen each test gets from Phone.signedIn; the waiting lambdas read its strings
     * through it.
     */
    private QUpMainActivity main;

    @Test
    public void bannerShowsDropReconnectingAndReconnectedThenHides() throws Exception {
        main = Phone.signedIn();
        // The reconnection delay is 2000 ms, so the no_connection text has time to appear within
        // the 5 s wait below.
        Network.drop(main, 2000);
        assertTrue(Phone.waitFor(5000, () -> Phone.texts().contains(main.getString(R.string.no_connection))));
        // The banner is found while it still reads no_connection, so the watcher added next
        // records only the later changes, and seen.get(0) is the first change after the drop.
        TextView banner = Network.shown(main.getWindow().getDecorView(), main.getString(R.string.no_connection));
        List<String> seen = new ArrayList<>();
        banner.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                seen.add(s.toString());
            }
        });
        // Checking seen.get(0) after this wait asserts the order: connecting must come before
        // connected.
        assertTrue(Phone.waitFor(15000, () -> seen.contains(main.getString(R.string.connected))));
        assertEquals(main.getString(R.string.connecting), seen.get(0));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner is still visible right after connected; 4 s of main-looper time with nothing
        // else happening must hide it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aLostReplyIsReportedThoughAnotherRequestWasAnswered() {
        main = Phone.signedIn();
        // A one-element array, so the anonymous listener can set it.
        boolean[] lost = new boolean[1];
        // A request whose reply never comes; the app must still call onRequestNetworkError even
        // though the getListInbox request sent next is answered, within the 20 s wait.
        main.callSocket(new RequestEvent(new JSONObject(), "neverAnswered", new QUpListener() {
            @Override public void onSocketResponse(String action, Object data) { }
            @Override public void onRequestNetworkError() {
                lost[0] = true;
            }
        }));
        main.callSocket(new RequestEvent(new JSONObject(), "getListInbox", main));
        assertTrue(Phone.waitFor(20000, () -> lost[0]));
    }

    @Test
    public void signInOnAnotherPhoneKicksOutWithNotificationsCleared() throws Exception {
        main = Phone.signedIn();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // A push first posts a notification, so the empty list checked after the kick-out shows
        // that it was cleared.
        Phone.server("/push", "{\"event\":\"newInbox\",\"phone\":\"+14155550123\",\"title\":\"Hello\"}");
        assertTrue(Phone.waitFor(5000, () -> !shadowOf(notifications).getAllNotifications().isEmpty()));

        // Same phone and fleet, but a different ime, so the server sees the account signing in on
        // another device.
        JSONObject login = new JSONObject("{\"phone\":\"+14155550123\",\"fleetId\":\"royal\",\"rv\":\"2.15.0\",\"ime\":\"other-phone\"}");
        Socket other = IO.socket("http://dispatch.example:80");
        // register is emitted only once this second socket has connected.
        other.on(Socket.EVENT_CONNECT, args -> other.emit("register", login));
        other.connect();
        // The finally disconnects the second socket even when okMessage's assertion fails.
        try {
            okMessage(main.getString(R.string.duplicated_account));
        } finally {
            other.disconnect();
        }
        assertTrue(Phone.waitFor(SignInActivity.class));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertNull(UserInfoDB.getInstance(Phone.app()).getPassengerInfo());
    }

    @Test
    public void serverRefusalOnReconnectShowsItsMessageAndSignsOut() throws Exception {
        main = Phone.signedIn();
        // the server now refuses the stored passenger (stubs/server/data.json blocks this phone)
        UserInfo passenger = UserInfoDB.getInstance(Phone.app()).getPassengerInfo();
        passenger.setPhone("+14155550666");
        UserInfoDB.getInstance(Phone.app()).addPassengerInfo(passenger);
        // The reconnect after 500 ms registers again with the changed phone, and the server's
        // refusal message is what okMessage waits for.
        Network.drop(main, 500);
        okMessage("This account has been locked. Please call Royal Taxi.");
        assertTrue(Phone.waitFor(SignInActivity.class));
        assertNull(UserInfoDB.getInstance(Phone.app()).getPassengerInfo());
    }

    /** Waits for the message and presses its OK. */
    private static void okMessage(String text) {
        // Polls until the latest dialog is showing and its android.R.id.message view holds exactly
        // the text; contentEquals compares characters, so a styled CharSequence still matches.
        assertTrue(Phone.waitFor(15000, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(android.R.id.message) : null;
            return message != null && text.contentEquals(message.getText());
        }));
        // The latest dialog is cast to the support AlertDialog to reach its positive button; a
        // dialog of another class would throw ClassCastException here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
