/*
 * Drives the saved-cards screen reached from the drawer and the card editor it opens, and checks
 * the result stored in UserInfoDB after each action. openCards signs in and waits for the two
 * cards from sign-in. The helpers address a card by its local token, because positions shift as
 * cards are added and deleted. save fills the editor once the postal-code field appears and taps
 * the save menu item; the tests then wait for the main activity to return or for a toast. The last
 * two tests write to the databases directly to check what they keep.
 */
package com.mivitra.taxi.client.feature.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;
import com.mivitra.taxi.client.core.model.user.CreditCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * C1 saved cards (default, delete) and C2 add or edit a card, from the drawer's card item.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

    /**
     * Set by openCards and read by the other helpers, so each test must call openCards first.
     */
    private ListView cards;

    private UserInfoDB store() {
        return UserInfoDB.getInstance(Phone.app());
    }

    private void openCards() {
        QUpMainActivity main = Phone.signedIn();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // The drawer entry with menu id 1 opens the cards screen.
        drawer.performItemClick(null, ((MenuAdapter) drawer.getAdapter()).getPositionById(1), 0);
        Phone.idle();
        cards = (ListView) main.findViewById(R.id.lvCard);
        // Two cards come from sign-in; waiting for them means that later position lookups see a
        // filled adapter.
        assertTrue(Phone.waitFor(5000, () -> cards.getAdapter().getCount() == 2));
    }

    private int position(String localToken) {
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            // Linear search by local token; an unknown token fails the test with that token as the
            // message.
            if (((CreditCard) cards.getAdapter().getItem(i)).getLocalToken().equals(localToken)) {
                return i;
            }
        }
        throw new AssertionError(localToken);
    }

    private View row(String localToken) {
        // Builds a new row view from the adapter, so it reflects the current data and not what was
        // drawn before.
        return cards.getAdapter().getView(position(localToken), null, cards);
    }

    private void delete(String localToken) {
        // Calls the long-click listener directly, with a null view, then confirms in the dialog it
        // opens.
        cards.getOnItemLongClickListener().onItemLongClick(cards, null, position(localToken), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete finishes later: the count read right after the tap, minus one, is the count
        // the wait looks for.
        int left = cards.getAdapter().getCount() - 1;
        assertTrue(Phone.waitFor(10000, () -> cards.getAdapter().getCount() == left));
    }

    /** Fills CardEditActivity (once the fleet's zip-code answer showed the postal code) and saves. */
    private CardEditActivity save(String holder, String number, String expiry) {
        assertTrue(Phone.waitFor(CardEditActivity.class));
        CardEditActivity edit = (CardEditActivity) Phone.current();
        EditText zip = (EditText) edit.findViewById(R.id.edtPostalCode);
        assertTrue(Phone.waitFor(5000, () -> zip.getVisibility() == View.VISIBLE));
        ((EditText) edit.findViewById(R.id.edtCardHolder)).setText(holder);
        ((EditText) edit.findViewById(R.id.edtCardNumber)).setText(number);
        ((EditText) edit.findViewById(R.id.edtExpiredDate)).setText(expiry);
        ((EditText) edit.findViewById(R.id.edtCvv)).setText("123");
        zip.setText("94108");
        // Save is a menu item, clicked through the activity's shadow.
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        return edit;
    }

    @Test
    public void choosingDefaultAndDeletingCards() {
        openCards();
        // ct-1 starts as the default card.
        assertTrue(row("ct-1").<android.widget.RadioButton>findViewById(R.id.cbDefault).isChecked());
        row("ct-3").findViewById(R.id.cbDefault).performClick();
        // Tapping the radio button changes the default in the store with no wait.
        assertEquals("ct-3", store().getCreditCardDefault().getLocalToken());
        // Deleting the default hands it on to the card left; with none left, a new card is the default.
        delete("ct-3");
        assertEquals("ct-1", store().getCreditCardDefault().getLocalToken());
        delete("ct-1");
        // Both cards are gone from the store.
        assertTrue(store().getCreditCards().isEmpty());
        Phone.current().findViewById(R.id.btnAddCard).performClick();
        save("Anna Nguyen", "6011111111111117", "10/2031");
        assertTrue(Phone.waitFor(QUpMainActivity.class));
        // The new card's mask keeps its last four digits, and the card became the default.
        assertEquals("**** **** **** 1117", store().getCreditCardDefault().getCardMask());
    }

    @Test
    public void addCardIsStoredAndListed() {
        openCards();
        Phone.current().findViewById(R.id.btnAddCard).performClick();
        save("Anna Nguyen", "5105105105105100", "10/2031");
        assertTrue(Phone.waitFor(QUpMainActivity.class));
        // The added card shows as the third row once the list reloads after the editor closes.
        assertTrue(Phone.waitFor(5000, () -> cards.getAdapter().getCount() == 3));
        assertTrue(Phone.texts().contains("**** **** **** 5100"));
        // Tokenised with the fleet's gateway; the default stays.
        assertTrue(store().getCreditCards().get(2).getCrossToken().startsWith("braintree-"));
        assertEquals("ct-1", store().getCreditCardDefault().getLocalToken());
    }

    @Test
    public void editingACardUpdatesThatCard() {
        openCards();
        cards.performItemClick(null, position("ct-3"), 0);
        CardEditActivity edit = save("Anna N", "5555555555554444", "01/2031");
        // Opening an existing card titles the editor with edit_card.
        assertEquals(edit.getString(R.string.edit_card), edit.getSupportActionBar().getTitle());
        assertTrue(Phone.waitFor(QUpMainActivity.class));
        // ct-3 stays at index 1 of the stored list; editing keeps its token, updates the expiry
        // and does not make it the default.
        CreditCard card = store().getCreditCards().get(1);
        assertEquals("ct-3", card.getLocalToken());
        assertEquals("01/2031", card.getExpiredDate());
        assertFalse(card.isDefault());
    }

    @Test
    public void refusedCardShowsTheErrorCodeText() {
        openCards();
        Phone.current().findViewById(R.id.btnAddCard).performClick();
        CardEditActivity edit = save("Anna Nguyen", "4000111111111115", "10/2031");
        assertTrue(Phone.waitFor(10000, () -> ShadowToast.getTextOfLatestToast() != null));
        // This number is refused with the toast for code 2000; the editor stays open and the store
        // still holds two cards.
        assertEquals(edit.getString(R.string.error_credit_code_2000), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(2, store().getCreditCards().size());
    }

    @Test
    public void cardSecurityCodeAndKeysAreNotStored() {
        CreditCard card = new CreditCard();
        card.setLocalToken("ct-9");
        card.setCvv("123");
        card.setPrivateKeys("key");
        store().addCreditCard(card);
        // Read back through the store, the CVV and private keys set on the card are null.
        assertNull(store().getCreditCards().get(0).getCvv());
        assertNull(store().getCreditCards().get(0).getPrivateKeys());
    }

    @Test
    public void fleetsCreditMethodKeepsItsActiveFlag() {
        PaymentMethod credit = new PaymentMethod();
        credit.setType("credit");
        FleetInfoDB.getInstance(Phone.app()).addPaymentMethods(Collections.singletonList(credit));
        // A credit method stored without its active flag being set comes back inactive.
        assertFalse(FleetInfoDB.getInstance(Phone.app()).getPaymentMethods("credit").isActive());
    }
}
