/*
 * Shows the full receipt for one trip from the Receipt passed as the "receipt" extra. onCreate
 * fills the addresses, driver, status and amounts, and hides each row whose fee is not active.
 * Tapping the subtotal opens a dialog with the surcharge breakdown, and tapping the panel header
 * slides the info panel and flips isSlidedInfo. The email menu item asks for an address and sends
 * a "sendMailApp" socket request. onSocketResponse then closes the progress shown by that dialog
 * and reports the result using emailSent.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.util.AnimationUtil;
import com.mivitra.taxi.client.core.util.EmailValidator;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtil;
import com.mivitra.taxi.client.core.util.ServiceUtil;
import com.mivitra.taxi.client.feature.trip.event.FinishEvent;
import com.mivitra.taxi.client.feature.trip.event.ResetRequestEvent;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptDetailActivity extends PsgActivity {

    // receipt being shown
	Receipt mReceipt;

	@InjectView(R.id.ivScrollReceipt)
	ImageView ivScrollReceipt;
    @Inject
    ActionBar mActionBar;
    /**
     * Holds the address of the latest send. onSocketResponse puts it into the success message.
     */
    private String emailSent;
	/**
	 * False at start. It is passed to the slide animation and replaced by getImageScroll after
	 * each move.
	 */
	private boolean isSlidedInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    startServiceNotRunning();
        super.onCreate(savedInstanceState);
        mReceipt = (Receipt) getIntent().getSerializableExtra("receipt");
        if (getIntent().getBooleanExtra("is_from_notification", false)){
            // Only a launch from a notification posts the reset event for this booking.
            mBus.post(new ResetRequestEvent(mReceipt.getBookId()));
        }
        mActionBar.setTitle(getString(R.string.bookId) + ":" + mReceipt.getBookId());

        initReceiptInfo(mReceipt);
        // Posted after the screen is filled, carrying this receipt's book id.
        mBus.post(new FinishEvent(mReceipt.getBookId()));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.receipt_detail_activity;
    }

    @SuppressWarnings("unused")
    @OnClick({R.id.tvTitleScrollReceipt, R.id.llScrollReceipt})
    protected void onScroll() {
        if (AnimationUtil.scrollView(findViewById(R.id.llScrollReceipt), findViewById(R.id.llContainScr),
                ivScrollReceipt, isSlidedInfo)) {
            // The flag flips after each tap that moved the panel.
            isSlidedInfo = getImageScroll();
        }
    }

    /**
     * Picks the arrow for the current state before it flips, then returns the flipped value for
     * the caller to store. For example, false sets down_scr and returns true.
     */
    boolean getImageScroll() {
        if (isSlidedInfo) {
            ivScrollReceipt.setBackgroundResource(R.drawable.up_scr);
        } else {
            ivScrollReceipt.setBackgroundResource(R.drawable.down_scr);
        }
        return !isSlidedInfo;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // When this screen was not started for a result, the main activity is opened
                // first, so finishing does not leave the user with nothing behind it.
                if (getCallingActivity() == null) {
                    startActivity(QUpMainActivity.class);
                }
                finish();
                break;
            case R.id.action_email:
                // send email
                onEmailClick();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void onEmailClick() {
        // The dialog view is prefilled with the stored email, with the cursor placed at the end so
        // the user can edit it.
        View view = getLayoutInflater().inflate(R.layout.dialog_send_email, null, false);
        final EditText edtEmailTo = (EditText)view.findViewById(R.id.edtEmailTo);
        String emailDefault = UserInfoDB.getInstance(this).getEmail();
        if (!TextUtils.isEmpty(emailDefault)){
            edtEmailTo.setText(emailDefault);
            edtEmailTo.setSelection(emailDefault.length());
        }
        Messages.showMessageConfirm(this , view, R.string.cancel, R.string.send, new Messages.Listener() {
            @Override
            public void onClick() {
                // Progress shows before validation. The invalid branch closes it right away; the
                // valid branch leaves it open until onSocketResponse closes it.
                Messages.showProgress(ReceiptDetailActivity.this);
                // Trimmed, so spaces around a typed address do not fail validation.
                emailSent = edtEmailTo.getText().toString().trim();
                if (EmailValidator.validate(emailSent)){
                    org.json.JSONObject object = ServiceUtil.getJSONSendReceipt(emailSent, mReceipt.getBookId());
                    callSocket(new RequestEvent(object,"sendMailApp", ReceiptDetailActivity.this));
                }
                else{
                    Messages.closeMessage();
                    Messages.showToast(ReceiptDetailActivity.this, R.string.invalidate_email, false);
                }

            }
        });
    }
    @Override
    public void onBackPressed() {
        // Back only finishes; unlike the up arrow, it never opens the main activity.
        finish();
    }

    @OnClick(R.id.tvPaidReceiptDetail)
    void onStatusClick() {

    }

    /**
     * Every amount is formatted with the receipt's currency code. Optional rows such as tech fee,
     * booking fee and tax are hidden when their flag is off, and the minimum label shows only for
     * the value 1.
     */
    private void initReceiptInfo(Receipt mReceipt) {
        String currencyISO = mReceipt.getCurrencyISO();
        ((TextView) findViewById(R.id.tvAddressFromReceiptDetail)).setText(mReceipt.getPickup());
        ((TextView) findViewById(R.id.tvAddressToReceiptDetail)).setText(mReceipt.getDestination());
        ((TextView) findViewById(R.id.tvDriverID)).setText(mReceipt.getDriverName());
        ((TextView) findViewById(R.id.tvStatus)).setText(mReceipt.getPaiByString());
        ((TextView) findViewById(R.id.tvFareRC))
                .setText(NumberUtil.roundNumber(currencyISO, mReceipt.getFare()));
        ((TextView) findViewById(R.id.tvPromotion))
                .setText(NumberUtil.roundNumber(currencyISO, mReceipt.getPromoAmount()));
        ((TextView) findViewById(R.id.tvTip))
                .setText(NumberUtil.roundNumber(currencyISO, mReceipt.getTip()));
        ((TextView) findViewById(R.id.tvTotalRC))
                .setText(NumberUtil.roundNumber(currencyISO, mReceipt.getTotal()));
        ((TextView) findViewById(R.id.tvSubtotal))
                .setText(NumberUtil.roundNumber( currencyISO, mReceipt.getSubTotal()));
        if (mReceipt.isTechFeeActive()){
            ((TextView) findViewById(R.id.tvTechFee))
                    .setText(NumberUtil.roundNumber( currencyISO, mReceipt.getTechFee()));
        }
        else{
            findViewById(R.id.rlTF).setVisibility(View.GONE);
        }
        if (mReceipt.getIsMinimum() == 1){
            findViewById(R.id.tvMinimum).setVisibility(View.VISIBLE);
        }
        else{
            findViewById(R.id.tvMinimum).setVisibility(View.GONE);
        }
        // The booking fee row, showing the partner commission, appears only for bookings from
        // "Partner" in any letter case.
        if ("Partner".equalsIgnoreCase(mReceipt.getBookFrom())){
            ((TextView) findViewById(R.id.tvBookingFee))
                    .setText(NumberUtil.roundNumber( currencyISO, mReceipt.getPartnerCommission()));
        }
        else{
            findViewById(R.id.rlBookingFee).setVisibility(View.GONE);
        }
        if (mReceipt.isTaxActive()){
            ((TextView) findViewById(R.id.tvTax))
                    .setText(NumberUtil.roundNumber( currencyISO, mReceipt.getTax()));
        }
        else{
            findViewById(R.id.rlTax).setVisibility(View.GONE);
        }
    }
	@SuppressWarnings("unused")
	@OnClick(R.id.rlSubTotal)
	void onSubTotalClick ()
	{
		// A new dialog view is inflated on each tap, so rows hidden on an earlier tap start again
		// from the layout's defaults.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    LayoutInflater inflater = getLayoutInflater();
	    View view = inflater.inflate(R.layout.receipt_detail_dialog, null, false);
		builder.setView(view);
        String currencyISO = mReceipt.getCurrencyISO();

        if (mReceipt.getIsMinimum() == 1){
            view.findViewById(R.id.tvMinimumDialog).setVisibility(View.VISIBLE);
        }
        else{
            view.findViewById(R.id.tvMinimumDialog).setVisibility(View.GONE);
        }
        ((TextView)view.findViewById(R.id.tvBasicFare)).setText(NumberUtil.roundNumber(currencyISO, mReceipt.getFare()));
        ((TextView)view.findViewById(R.id.tvSubTotal)).setText(NumberUtil.roundNumber(currencyISO, mReceipt.getSubTotal()));
        // Each inactive surcharge hides both its row and the separator view paired with it, so no
        // stray divider remains.
        if (mReceipt.isAirportActive()){
            ((TextView)view.findViewById(R.id.tvAirportSurchg)).setText(NumberUtil.roundNumber(currencyISO, mReceipt.getAirportSurcharge()));
        }
        else{
            view.findViewById(R.id.llAirportSurcharge).setVisibility(View.GONE);
            view.findViewById(R.id.vv2).setVisibility(View.GONE);
        }
        if (mReceipt.isHeavyTrafficActive()){
            ((TextView)view.findViewById(R.id.tvSurchg)).setText(NumberUtil.roundNumber(currencyISO, mReceipt.getHeavyTraffic()));
        }
        else{
            view.findViewById(R.id.llSurcharge).setVisibility(View.GONE);
            view.findViewById(R.id.vv4).setVisibility(View.GONE);
        }
        if (mReceipt.isOtherFeeActive()){
            ((TextView)view.findViewById(R.id.tvOtherFee)).setText(NumberUtil.roundNumber(currencyISO, mReceipt.getOtherFees()));
        }
        else{
            view.findViewById(R.id.llOthersFee).setVisibility(View.GONE);
            view.findViewById(R.id.vv5).setVisibility(View.GONE);
        }
        if (mReceipt.isRushHourActive()){
            ((TextView)view.findViewById(R.id.tvRushHour)).setText(NumberUtil.roundNumber(currencyISO, mReceipt.getRushHour()));
        }
        else{
            view.findViewById(R.id.llRushHour).setVisibility(View.GONE);
            view.findViewById(R.id.vv3).setVisibility(View.GONE);
        }
        if (mReceipt.isMeetDriverActive()){
            ((TextView)view.findViewById(R.id.tvMeetDriverFee)).setText(NumberUtil.roundNumber(currencyISO, mReceipt.getMeetDriverFee()));
        }
        else{
            view.findViewById(R.id.llMeetDriver).setVisibility(View.GONE);
            view.findViewById(R.id.vv7).setVisibility(View.GONE);
        }
        // Close only dismisses the dialog; nothing else changes.
        builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu supplies action_email, which onOptionsItemSelected sends to the email dialog.
        getMenuInflater().inflate(R.menu.email_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @SuppressWarnings("unused")
    @Override
    public void onSocketResponse(String key, Object object) {

        switch (key) {
            case "sendMailApp":
                // The progress closes for any mail reply before parsing, so it clears even when
                // the reply cannot be read.
                Messages.closeMessage();
                org.json.JSONObject result = (org.json.JSONObject) object;
                try {
                    // Only the string code "200" counts as success. Any other code shows the error
                    // toast, and a missing code throws, which is only logged, with no toast.
                    String code = result.getString("returnCode");
                    if ("200".equals(code)){
                        Messages.showToast(this, String.format(getString(R.string.send_receipt_ok),emailSent), true);
                    }else{
                        Messages.showToast(this, R.string.send_receipt_error, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
               
                break;
        }
    }
}
