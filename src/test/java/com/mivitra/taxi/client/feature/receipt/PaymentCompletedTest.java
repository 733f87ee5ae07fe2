/*
 * Runs the payment-completed screen end to end under Robolectric. The test server pushes a
 * completed, card-paid booking, and the test reads the ticket from that push. It checks that the
 * total, the payment line and the fare breakdown come from the same ticket values. The rating flow
 * follows: a dislike without a comment is refused and the screen stays, while a dislike with a
 * comment moves to the main activity. A lifecycle callback counts the main activities created, so
 * a late server reply that opens a second home screen fails the test.
 */
package com.mivitra.taxi.client.feature.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.service.PhoneCalendar;
import com.mivitra.taxi.client.core.util.NumberUtil;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * P2: a paid trip shows what was paid and takes the rating, then returns to the booking screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentCompletedTest {

    @Test
    public void paidTripShowsTheAmountsAndTheRatingReturnsHomeOnce() throws Exception {
        // Registers PhoneCalendar under the calendar authority, so any calendar query the app
        // makes in this test is answered by it instead of finding no provider.
        Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        Phone.signedIn();
        // The reply to the push is walked as args[0].info.ticket. Expected values are taken from
        // this ticket rather than written out, so the assertions hold whatever amounts the server
        // sends.
        JSONObject ticket = new JSONObject(Phone.server("/push", "{\"event\":\"complete\",\"bookId\":\"1001\",\"payment\":\"credit\"}"))
                .getJSONArray("args").getJSONObject(0).getJSONObject("info").getJSONObject("ticket");
        assertTrue(Phone.waitFor(PaymentCompletedActivity.class));
        PaymentCompletedActivity paid = (PaymentCompletedActivity) Phone.current();
        // Both sides go through NumberUtil.roundNumber with "USD", so this checks which ticket
        // field feeds each view, not the formatting itself.
        assertEquals(NumberUtil.roundNumber("USD", ticket.getDouble("total")), paid.tvTotal.getText().toString());
        assertEquals("You paid by card", paid.tvPaymentMethod.getText().toString());
        assertEquals(paid.getString(R.string.fare_detail, NumberUtil.roundNumber("USD", ticket.getDouble("subTotal")),
                NumberUtil.roundNumber("USD", ticket.getDouble("tip")), NumberUtil.roundNumber("USD", ticket.getDouble("promoAmount"))),
                paid.tvFareDetail.getText().toString());

        // a dislike needs a comment
        paid.mRadioGroup.check(R.id.rbDislike);
        // With the dislike checked and the comment still empty, this first tap on Done must be
        // refused.
        paid.findViewById(R.id.btnDone).performClick();
        Phone.idle();
        // The refusal shows the feedback error toast, and the same activity instance stays
        // current.
        assertEquals(paid.getString(R.string.error_input_feed_back), ShadowToast.getTextOfLatestToast());
        assertEquals(paid, Phone.current());

        // Collects each QUpMainActivity created after this point; a second entry means the home
        // screen was opened twice.
        List<Activity> homes = new ArrayList<>();
        // Registered only after the refused attempt, so the count covers just what the accepted
        // rating and the later server reply create.
        Phone.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) {
                if (activity instanceof QUpMainActivity) homes.add(activity);
            }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        paid.edtComment.setText("Took a long way round");
        paid.findViewById(R.id.btnDone).performClick();
        assertTrue(Phone.waitFor(QUpMainActivity.class));
        // the server's answer to the rating comes after: it must not open the home screen again
        Phone.run(2000);
        assertEquals(1, homes.size());
        // The home screen must open on the booking fragment in the content frame.
        assertTrue(((QUpMainActivity) Phone.current()).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof NewBookFragment);
    }
}
