/*
 * Lets the user type card details and asks the server through callSocket whether to show the
 * postal code. On save it sends the fields plus the fleet's credit gateway as createCreditToken or
 * updateCreditToken. Replies arrive in onSocketResponse, which moves work to the UI thread and
 * routes it by action name. A successful save writes the card to UserInfoDB, posts it on mBus and
 * closes the screen. onCreate sets mCard, fleetId and userId, and every later step reads them.
 */
package com.mivitra.taxi.client.feature.payment;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import butterknife.InjectView;

import com.google.gson.Gson;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.payment.ErrorCode;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtil;

import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a card, or edits the CreditCard passed as the CARD extra. The saved card is stored with
 * UserInfoDB and posted on the bus with ACTION_ADD or ACTION_UPDATE.
 */
public class CardEditActivity extends PsgActivity {

    /**
     * Intent extra key whose value is read back as a Serializable CreditCard, so callers pass a
     * CreditCard or nothing.
     */
    public static final String CARD = "card";

    @InjectView(R.id.edtCardHolder)
    EditText edtCardHolder;
    @InjectView(R.id.edtCardNumber)
    EditText edtCardNumber;
    @InjectView(R.id.edtExpiredDate)
    EditText edtExpiredDate;
    @InjectView(R.id.edtCvv)
    EditText edtCvv;
    @InjectView(R.id.edtPostalCode)
    EditText edtPostalCode;

    /**
     * onCreate sets its title, so it must already be injected by the time onCreate reaches that
     * point.
     */
    @Inject
    ActionBar mActionBar;

    /**
     * Null when adding a card.
     */
    private CreditCard mCard;
    private String fleetId;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCard = (CreditCard) getIntent().getSerializableExtra(CARD);
        // Both ids come from the stored user record and feed both the zip code request and the
        // save request.
        HashMap<String, String> ids = UserInfoDB.getInstance(this).getUserIdAndFleetId();
        fleetId = ids.get("fleetId");
        userId = ids.get("userId");
        // With no extra the screen is in add mode and every field starts empty.
        if (mCard == null) {
            mActionBar.setTitle(R.string.add_card);
        } else {
            mActionBar.setTitle(R.string.edit_card);
            edtCardHolder.setText(mCard.getCardHolder());
            // The full number is never stored, so the mask is only a hint.
            edtCardNumber.setHint(mCard.getCardMask());
            edtExpiredDate.setText(mCard.getExpiredDate());
            edtPostalCode.setText(mCard.getPostalCode());
        }
        // The postal code field stays hidden unless the fleet asks for it.
        JSONObject obj = new JSONObject();
        // A failed put is only printed; the request is sent either way.
        try {
            obj.put(ServiceUtil.PARAM_FLEET_ID, fleetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply comes back through onSocketResponse under the same action name.
        callSocket(new RequestEvent(obj, "isShowZipCode", this));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.card_edit_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the Save action that onOptionsItemSelected routes to onSaveClick.
        getMenuInflater().inflate(R.menu.action_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true marks the item as handled; only ids not listed here fall through to the parent.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow closes the screen without saving.
                finish();
                break;
            case R.id.actionSave:
                onSaveClick();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * The card is checked by the gateway; its refusals come back as error codes.
     */
    private void onSaveClick() {
        // The fleet's gateway for "credit", or the default one when the fleet lists none.
        PaymentMethod payment = FleetInfoDB.getInstance(this).getPaymentMethods("credit");
        String gateway = payment != null ? payment.getGateway() : CreditCard.PAYMENT_DEFAULT;
        // The postal code text is sent even when that field is hidden, and in edit mode it still
        // holds the stored value.
        JSONObject obj = ServiceUtil.getJSONEdtCard(fleetId, userId, edtCardNumber.getText().toString(),
                edtExpiredDate.getText().toString(), edtCardHolder.getText().toString(),
                edtPostalCode.getText().toString(), edtCvv.getText().toString(), gateway);
        // Add mode creates a new token; edit mode replaces the one named by localToken.
        String action = "createCreditToken";
        if (mCard != null) {
            action = "updateCreditToken";
            try {
                // Names the card being replaced.
                obj.put("localToken", mCard.getLocalToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The progress dialog stays up until a create or update reply, or a network error, closes
        // it.
        Messages.showProgress(this);
        callSocket(new RequestEvent(obj, action, this));
    }

    @Override
    public void onSocketResponse(final String action, final Object data) {
        // Replies can arrive off the UI thread, so views are touched only inside this Runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (action) {
                    case "isShowZipCode":
                        // A missing key reads as false, which hides the field.
                        edtPostalCode.setVisibility(((JSONObject) data).optBoolean("isShowZipCode") ? View.VISIBLE : View.GONE);
                        break;
                    case "createCreditToken":
                    case "updateCreditToken":
                        // Closes the progress dialog shown by onSaveClick before the result is
                        // handled.
                        Messages.closeMessage();
                        onEditCardResponse((JSONObject) data);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * returnCode 200 carries the saved card in "response"; any other code is an add-card error.
     */
    private void onEditCardResponse(JSONObject result) {
        // optInt gives 0 when returnCode is missing, which takes the error branch.
        int returnCode = result.optInt("returnCode");
        if (returnCode == 200) {
            // Gson maps the keys of the response object onto CreditCard fields.
            CreditCard card = new Gson().fromJson(result.optJSONObject("response").toString(), CreditCard.class);
            if (mCard == null) {
                // The first saved card becomes the default.
                card.setDefault(UserInfoDB.getInstance(this).addCreditCard(card));
                card.setAction(CreditCard.ACTION_ADD);
            } else {
                // The server's card replaces the old one but keeps mCard's default flag.
                card.setDefault(mCard.isDefault());
                UserInfoDB.getInstance(this).editCreditCard(card);
                card.setAction(CreditCard.ACTION_UPDATE);
            }
            // Listeners tell an add from an update by the action set just above.
            mBus.post(card);
            finish();
        } else {
            // The screen stays open, so the user can correct the fields and save again.
            Messages.showToast(this, ErrorCode.getErrorAddCard(returnCode), true);
        }
    }

    @Override
    public void onRequestNetworkError() {
        // Closes any progress dialog before the parent handles the network error.
        Messages.closeMessage();
        super.onRequestNetworkError();
    }
}
