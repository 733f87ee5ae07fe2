/*
 * Tests promo code, payment card and fare estimate choices on the booking screen, using the
 * statically imported Booking helpers. open() gives the signed-in screen at Union Square with the
 * pickup found. promo types a code into the promo dialog and confirms it. promoIcon waits for the
 * promo view's top drawable to be a given resource. card reads the stored default card's token.
 */
package com.mivitra.taxi.client.feature.trip;

import static com.mivitra.taxi.client.feature.trip.Booking.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.payment.CardEditActivity;
import com.squareup.otto.Bus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B7 promo code, B8 card, B9 fare estimate. */
@RunWith(RobolectricTestRunner.class)
public class BookingChoicesTest {

    /**
     * Relies on click idling, so the promo dialog is already the latest dialog when it is read.
     */
    private static void promo(String code) {
        click(R.id.tvPromoCode);
        AlertDialog dialog = (AlertDialog) dialog();
        ((EditText) dialog.findViewById(R.id.edtPromo)).setText(code);
        ok(dialog);
    }

    private static boolean promoIcon(int icon) {
        // Index 1 of getCompoundDrawables is the top drawable, matched by resource id. The wait of
        // up to 10000 ms covers the server's check of the code.
        return Phone.waitFor(10000, () -> shadowOf(((TextView) view(R.id.tvPromoCode)).getCompoundDrawables()[1]).getCreatedFromResId() == icon);
    }

    private static String card() {
        return UserInfoDB.getInstance(Phone.app()).getCreditCardDefault().getLocalToken();
    }

    @Test
    public void aValidPromoCodeIsKept() {
        open();
        promo("WELCOME10");
        assertTrue(promoIcon(R.drawable.ic_has_promo));
    }

    @Test
    public void promoRefusalsAndTheCheckAgainOnANewPickup() {
        open();
        // Each refusal has its own toast: expired, already used, and unknown.
        promo("SPRING2015");
        assertTrue(toast(string(R.string.promo_expired)));
        promo("FIRSTRIDE");
        assertTrue(toast(string(R.string.promo_used)));
        promo("NOPE");
        assertTrue(toast(string(R.string.promo_invalid)));
        // SF5 holds in San Francisco only: a pickup in Oakland checks it again.
        promo("SF5");
        assertTrue(promoIcon(R.drawable.ic_has_promo));
        // After SF5 is accepted, a new pickup is chosen from search (first row). The check that
        // follows refuses the code and puts the icon back to ic_promo.
        type(R.id.tvAddFromPickUp, "oakland airport");
        pick(0);
        assertTrue(toast(string(R.string.promo_invalid)));
        assertTrue(promoIcon(R.drawable.ic_promo));
    }

    @Test
    public void theCardIsChosenFromTheSavedOnesWithTheDefaultFirst() {
        NewBookFragment f = open();
        // Request moves to the confirmation view, where the card shows as "***" plus its last four
        // digits.
        click(R.id.btnRequestCab);
        assertEquals("***1111", text(R.id.tvCreditCard));
        click(R.id.tvCreditCard);
        AlertDialog picker = (AlertDialog) dialog();
        // The default card is preselected at position 0. Choosing row 1 and confirming makes it
        // the default: the view shows ***4444 and the stored default token becomes ct-3.
        assertEquals(0, picker.getListView().getCheckedItemPosition());
        picker.getListView().performItemClick(null, 1, 1);
        ok(picker);
        assertEquals("***4444", text(R.id.tvCreditCard));
        assertEquals("ct-3", card());
        // The default is preselected: Yes without a tap keeps it.
        click(R.id.tvCreditCard);
        // Reopened, the new default is the checked row 1. OK without a tap keeps it, and the
        // booking carries ct-3 too.
        assertEquals(1, ((AlertDialog) dialog()).getListView().getCheckedItemPosition());
        ok((AlertDialog) dialog());
        assertEquals("***4444", text(R.id.tvCreditCard));
        assertEquals("ct-3", book(f).getLocalToken());
    }

    @Test
    public void aCardFromElsewhereIsTakenAndWithNoneTheUserAddsOne() {
        NewBookFragment f = open();
        click(R.id.btnRequestCab);
        CreditCard added = new CreditCard();
        added.setLocalToken("ct-9");
        added.setCardMask("**** **** **** 9999");
        added.setAction(CreditCard.ACTION_ADD);
        // Posts a CreditCard with ACTION_ADD on the fragment's Otto bus, read by reflection
        // through Booking.field. The view takes the mask's last four digits (***9999) and the
        // booking takes token ct-9.
        Booking.<Bus>field(f, "mBus").post(added);
        Phone.idle();
        assertEquals("***9999", text(R.id.tvCreditCard));
        assertEquals("ct-9", book(f).getLocalToken());
        UserInfoDB cards = UserInfoDB.getInstance(Phone.app());
        // With every saved card deleted, tapping the card view must open CardEditActivity.
        for (CreditCard saved : cards.getCreditCards()) cards.deleteCreditCard(saved, null);
        click(R.id.tvCreditCard);
        assertTrue(Phone.waitFor(CardEditActivity.class));
    }

    @Test
    public void fareEstimateAsksForTheDestinationFirstAndHourlySendsTheHours() {
        open();
        // With no destination set, fare estimate first opens the search titled for the
        // destination.
        click(R.id.tvETAFare);
        assertTrue(Phone.waitFor(SearchLocationActivity.class));
        assertEquals(string(R.string.destination), ((SearchLocationActivity) Phone.current()).getSupportActionBar().getTitle());
        type("ferry");
        pick(0);
        AlertDialog fare = showing(R.id.tvFare);
        // The patterns accept whatever the server computes: miles like "1.23 mi", a fare like
        // "$12.50", minutes like "1 min" or "12 mins".
        assertTrue(((TextView) fare.findViewById(R.id.tvMi)).getText().toString().matches("1\\.\\d\\d mi"));
        assertTrue(((TextView) fare.findViewById(R.id.tvFare)).getText().toString().matches("\\$\\d+\\.\\d\\d"));
        assertTrue(((TextView) fare.findViewById(R.id.tvMin)).getText().toString().matches("\\d+ mins?"));
        ok(fare);
        // Hourly: the Sedan's two hours at $45.
        click(R.id.rbHourly);
        click(R.id.tvETAFare);
        fare = showing(R.id.tvFare);
        assertEquals("$90.00", ((TextView) fare.findViewById(R.id.tvFare)).getText().toString());
        assertEquals("N/A", ((TextView) fare.findViewById(R.id.tvMi)).getText().toString());
    }
}
