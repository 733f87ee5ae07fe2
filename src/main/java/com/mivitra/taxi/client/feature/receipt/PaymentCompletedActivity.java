/*
 * Shows the receipt screen after a trip is paid, then collects the passenger's like or dislike and
 * sends it to the server. onCreate reads the amounts, currency code, payment type and book id from
 * intent extras and formats them into the views. If the stored email is valid, it also asks the
 * server over the socket to email the receipt. The bookId set in onCreate is read again by onStart
 * to cancel the trip's notification, and by onDoneClick to build the "rating" request. The radio
 * group listener keeps checkedId current for onDoneClick, and goToHome is the single way back to
 * the main screen.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.util.EmailValidator;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtil;
import com.mivitra.taxi.client.core.util.ServiceUtil;
import com.mivitra.taxi.client.feature.trip.event.ResetRequestEvent;
import com.mivitra.taxi.library.util.Log;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCompletedActivity extends PsgActivity {

    /**
     * Keys the launching intent must use for its extras; onCreate reads them here, with the
     * defaults shown there for any extra left out.
     */
    public static final String RECEIPT_BOOK_ID = "receipt_bookId";
    public static final String RECEIPT_SYMBOL = "receipt_symbol";
    public static final String RECEIPT_PAYMENT_TYPE = "receipt_payment_type";
    public static final String RECEIPT_TIP = "receipt_tip";
    public static final String RECEIPT_PROMO = "receipt_promo";
    public static final String RECEIPT_TOTAL = "receipt_total";
    public static final String IS_LIMO = "techFeeActive";
    public static final String RECEIPT_FARE = "fare";
    public static final String RECEIPT_SUBTOTAL = "subTotal";
    @InjectView(R.id.tvFareDetail)
    TextView tvFareDetail;
    @InjectView(R.id.tvTotalPaid)
    TextView tvTotal;
    @InjectView(R.id.tvPaymentMethod)
    TextView tvPaymentMethod;
    @InjectView(R.id.edtComment)
    EditText edtComment;
    @InjectView(R.id.rgLike)
    RadioGroup mRadioGroup;
    @InjectView(R.id.tvIsTaxi)
    TextView tvIsTaxi;
    @Inject
    ActionBar mActionBar;

    /**
     * Comes from the intent in onCreate. onStart parses it with Integer.parseInt, so it must hold
     * a numeric id by the time the screen starts.
     */
    private String bookId;

    /**
     * Starts as a like, so a passenger who never touches the radio group sends a like with
     * whatever comment was typed.
     */
    private int checkedId = R.id.rbLike;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startServiceNotRunning();
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Missing amounts default to 0 and show as zero, and a missing limo flag keeps the taxi
        // label visible.
        final double tip = intent.getDoubleExtra(RECEIPT_TIP, 0);
        final double promo = intent.getDoubleExtra(RECEIPT_PROMO, 0);
        final double total = intent.getDoubleExtra(RECEIPT_TOTAL, 0);
        // The fare line is filled from the extra stored under RECEIPT_SUBTOTAL.
        final double fare = intent.getDoubleExtra(RECEIPT_SUBTOTAL, 0);
        final boolean isLimo = intent.getBooleanExtra(IS_LIMO, false);
        String currencyISO = intent.getStringExtra(RECEIPT_SYMBOL);
        bookId = getIntent().getStringExtra(RECEIPT_BOOK_ID);
        // Only a launch from a notification posts the reset event for this booking on the bus.
        if (getIntent().getBooleanExtra("is_from_notification", false)){
            mBus.post(new ResetRequestEvent(bookId));
        }

        mActionBar.setTitle(getString(R.string.status_completed));
        mActionBar.setDisplayHomeAsUpEnabled(false);

        tvTotal.setText(NumberUtil.roundNumber(currencyISO, total));
        // Type 0 shows cash and any other value shows card; a missing extra defaults to 0, so it
        // shows cash.
        String paymentType = getString(intent.getIntExtra(RECEIPT_PAYMENT_TYPE, 0) == 0 ? R.string.text_cash : R.string.text_card);
        tvPaymentMethod.setText(String.format(getString(R.string.you_get_paid_by), paymentType));

        // The fare_detail format takes three arguments, in this order: fare, tip, promo.
        tvFareDetail.setText(String.format(getString(R.string.fare_detail),
                NumberUtil.roundNumber(currencyISO, fare),
                NumberUtil.roundNumber(currencyISO, tip),
                NumberUtil.roundNumber(currencyISO, promo)));

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int ckId) {
                checkedId = ckId;

            }
        });

        if (isLimo){
            tvIsTaxi.setVisibility(View.GONE);
        }
        // send the receipt to the passenger's email
        String emailUser = UserInfoDB.getInstance(this).getEmail();
        // The mail request goes out only for a non-empty address that passes the validator;
        // otherwise no receipt email is asked for.
        if (!TextUtils.isEmpty(emailUser) && EmailValidator.validate(emailUser)){
            org.json.JSONObject object = ServiceUtil.getJSONSendReceipt(emailUser, bookId);
            callSocket(new RequestEvent(object,"sendMailApp", this));
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the notification tagged "direct_tag" whose id is the numeric book id, so "1234"
        // cancels id 1234. This runs on every start, including a return to this screen.
        notificationManager.cancel("direct_tag", Integer.parseInt(bookId));
        Log.d(TAG + " notification cancel", bookId);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.payment_completed_activity;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnDone)
    protected void onDoneClick() {
        boolean isLiked;

        // A dislike must come with a comment, while a like may be blank. For example, dislike plus
        // an empty box shows the toast and sends nothing.
        if (checkedId == R.id.rbDislike && TextUtils.isEmpty(edtComment.getText())){
            Messages.showToast(this, R.string.error_input_feed_back, true);
        }
        else{
            if(checkedId == R.id.rbLike){
                isLiked = true;
            }
            else{
                isLiked = false;
            }
            org.json.JSONObject object = ServiceUtil.getJSONLike(bookId, isLiked,edtComment.getText().toString());
            // Leaves for the main screen before sending the rating, without waiting for the
            // reply; so the reply finds this screen finishing and does not go home again.
            goToHome();
            callSocket(new RequestEvent(object,"rating", this));
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onSocketResponse(String key, Object object) {
        // The base class sees every reply first; this screen only adds handling for "rating".
        super.onSocketResponse(key, object);
        switch (key) {
            case "rating":
                try {
                    org.json.JSONObject result = (org.json.JSONObject) object;
                    // The server code is compared as the string "1"; any other code leaves the
                    // screen as it is. A screen already left by onDoneClick does not go home again.
                    if ("1".equals(result.getString("code")) && !isFinishing()){
                        goToHome();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The up arrow leaves for the main screen without sending any rating.
            case android.R.id.home:
                goToHome();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void goToHome(){
        // Sends the main activity FragmentEvent(2) as the "event" extra. CLEAR_TOP closes
        // activities above an existing main activity in the task, and finish removes this screen.
        FragmentEvent event = new FragmentEvent(2);
        Intent intent = new Intent(PaymentCompletedActivity.this, QUpMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("event", event);
        startActivity(intent);
        finish();
    }
}
