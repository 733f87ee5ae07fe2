/*
 * Tests the receipt list and the receipt detail, using shared static helpers. openReceipts signs
 * in and selects the drawer entry to reach the ReceiptFragment. rows reads booking ids from its
 * adapter and skips non-Receipt items. openDetail waits for an id, clicks its row and returns the
 * detail activity. One test checks newest-first order under a date header and that a pushed
 * cancellation adds a receipt on top. The other covers the fare breakdown dialog, the sliding trip
 * panel with its arrow, and e-mailing the receipt.
 */
package com.mivitra.taxi.client.feature.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.service.PhoneCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * R1, R2: the drawer's Receipt lists the passenger's receipts; a receipt's detail and e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

    /**
     * The drawer entry is found through MenuAdapter.getPositionById(4), not by a fixed row.
     * Phone.idle lets the fragment transaction finish before the content frame is read.
     */
    static ReceiptFragment openReceipts() {
        Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        QUpMainActivity main = Phone.signedIn();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, ((MenuAdapter) drawer.getAdapter()).getPositionById(4), 0);
        Phone.idle();
        return (ReceiptFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The receipts' booking ids as listed, the date headers left out. */
    static List<String> rows(ReceiptFragment receipts) {
        // The adapter mixes String date headers with Receipt rows. A header at 0 followed by
        // receipts 992 and 991 yields ["992", "991"].
        ListAdapter adapter = receipts.mListViewReceipt.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Receipt) {
                rows.add(((Receipt) adapter.getItem(i)).getBookId());
            }
        }
        return rows;
    }

    static ReceiptDetailActivity openDetail(ReceiptFragment receipts, String bookId) {
        // The list fills in after the server answers, so this waits up to 10000 ms for the id
        // before scanning positions.
        assertTrue(Phone.waitFor(10000, () -> rows(receipts).contains(bookId)));
        ListAdapter adapter = receipts.mListViewReceipt.getAdapter();
        // Here i is the adapter position, headers included, which is what performItemClick needs;
        // it is not the index into rows().
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Receipt && ((Receipt) adapter.getItem(i)).getBookId().equals(bookId)) {
                receipts.mListViewReceipt.performItemClick(null, i, 0);
            }
        }
        assertTrue(Phone.waitFor(ReceiptDetailActivity.class));
        return (ReceiptDetailActivity) Phone.current();
    }
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Gives the resource id the arrow's background was built from, so tests can compare it with
     * R.drawable.up_scr or down_scr.
     */
    static int arrow(ReceiptDetailActivity detail) {
        return shadowOf(detail.ivScrollReceipt.getBackground()).getCreatedFromResId();
    }

    @Test
    public void receiptsAreListedByDateNewestFirstAndANewOneJoins() {
        ReceiptFragment receipts = openReceipts();
        // Exact list equality checks both which receipts appear and their order: 992 before 991.
        assertTrue(Phone.waitFor(10000, () -> rows(receipts).equals(List.of("992", "991"))));
        // under the date header of the newest
        assertTrue(receipts.mListViewReceipt.getAdapter().getItem(0) instanceof String);

        // the driver cancels booking 1001: its receipt goes on top
        Phone.server("/push", "{\"event\":\"cancel\",\"bookId\":\"1001\"}");
        // After the cancel push, 1001 must come first, ahead of the older receipts.
        assertTrue(Phone.waitFor(10000, () -> rows(receipts).equals(List.of("1001", "992", "991"))));

        ReceiptDetailActivity detail = openDetail(receipts, "992");
        assertEquals("992", detail.mReceipt.getBookId());
        // containsAll only asks that the detail's texts include both addresses and the name from
        // the test data, in any order.
        assertTrue(Phone.texts().containsAll(List.of("700 4th St, San Francisco, CA 94107, USA",
                "Beach St & The Embarcadero, San Francisco, CA 94133, USA", "Aisha Khan")));
    }

    @Test
    public void receiptDetailShowsTheBreakdownAndEmailsTheReceipt() {
        ReceiptDetailActivity detail = openDetail(openReceipts(), "991");
        // The breakdown dialog's basic fare and subtotal must match the detail's own views.
        detail.findViewById(R.id.rlSubTotal).performClick();
        Phone.idle();
        AlertDialog breakdown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(breakdown.isShowing());
        assertEquals(text(detail.findViewById(R.id.tvFareRC)), text(breakdown.findViewById(R.id.tvBasicFare)));
        assertEquals(text(detail.findViewById(R.id.tvSubtotal)), text(breakdown.findViewById(R.id.tvSubTotal)));
        // Closes the breakdown so the following taps reach the activity.
        breakdown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // the trip panel slides up and back down, its arrow in step even when tapped again mid-slide
        View panel = detail.findViewById(R.id.llScrollReceipt);
        View title = detail.findViewById(R.id.tvTitleScrollReceipt);
        // Two taps in quick succession, the second during the slide. After 1000 ms the panel must
        // still rest above its origin with the down arrow, so position and arrow agree.
        title.performClick();
        title.performClick();
        Phone.run(1000);
        assertTrue(panel.getTop() < 0);
        assertEquals(R.drawable.down_scr, arrow(detail));
        // A tap after the slide has finished brings the panel back to top 0 and the up arrow.
        title.performClick();
        Phone.run(1000);
        assertEquals(0, panel.getTop());
        assertEquals(R.drawable.up_scr, arrow(detail));

        // an invalid address is refused here, and the progress closes
        shadowOf(detail).clickMenuItem(R.id.action_email);
        // The e-mail dialog opens filled with the account's address. An address with no domain
        // must give the invalidate_email toast, and no dialog may remain showing.
        Phone.idle();
        AlertDialog email = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText to = (EditText) email.findViewById(R.id.edtEmailTo);
        assertEquals("anna.nguyen@example.com", to.getText().toString());
        to.setText("anna.nguyen@");
        email.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals(detail.getString(R.string.invalidate_email), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The second attempt keeps the address as filled in. The success toast comes only after
        // the request returns, hence the wait of up to 10000 ms.
        shadowOf(detail).clickMenuItem(R.id.action_email);
        Phone.idle();
        email = (AlertDialog) ShadowDialog.getLatestDialog();
        email.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String sent = detail.getString(R.string.send_receipt_ok, "anna.nguyen@example.com");
        assertTrue(Phone.waitFor(10000, () -> sent.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
