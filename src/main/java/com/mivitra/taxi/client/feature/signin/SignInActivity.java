package com.mivitra.taxi.client.feature.signin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.BuildConfig;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtil;
import com.mivitra.taxi.client.feature.about.TermOfUseActivity;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the passenger in with a phone number over the socket ("register"). The passenger,
 * settings, fleet and bookings are stored by QUPService before the answer arrives here.
 */
public class SignInActivity extends PsgActivity {

    @InjectView(R.id.edtCountry) EditText edtCountry;
    @InjectView(R.id.edtPhone) EditText edtPhone;

    private JSONObject mLogin;
    /**
     * Set once registration found the socket closed and the login went on through connect, so a
     * second network error is reported instead of retried.
     */
    private boolean isConnecting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prefill with the last phone number and country used
        String[] phoneCountry = DeviceDB.getInstance(this).getPhoneNumberAndCountry();
        if (phoneCountry != null) {
            edtPhone.setText(phoneCountry[0]);
            edtCountry.setText(phoneCountry[1]);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.sign_in_activity;
    }

    @OnClick(R.id.btnSignIn)
    void onSignInClick() {
        String phone = edtPhone.getText().toString().trim();
        String country = edtCountry.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Messages.showToast(this, R.string.input_phone_error, false);
            return;
        }
        DeviceDB deviceDB = DeviceDB.getInstance(this);
        deviceDB.addPhoneNumberAndCountry(phone, country);

        UserInfo userInfo = new UserInfo();
        userInfo.setPhone(country + phone);
        userInfo.setFleetId(deviceDB.getFleetId());
        String deviceToken = deviceDB.getDeviceToken();
        mLogin = ServiceUtil.getJSONAuthorise(userInfo, this);
        try {
            // QUPService reads deviceToken from the login, so it is sent even before a push token
            // is stored.
            mLogin.put(ServiceUtil.PARAM_DEVICE_TOKEN, deviceToken == null ? "" : deviceToken);
            mLogin.put("verifyCode", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Messages.showProgress(this);
        isConnecting = false;
        // registration needs an open socket; without one it reports a network error and the login
        // goes on through connect (onRequestNetworkError).
        RequestEvent event = new RequestEvent(mLogin, "register", this);
        event.setMode(5);
        callSocket(event);
    }

    @OnClick(R.id.tvTermOfUse)
    void onTermOfUseClick() {
        if (BuildConfig.IS_TERM_CLICKABLE) {
            startActivity(TermOfUseActivity.class);
        }
    }

    @Override
    public void onRequestNetworkError() {
        if (!isConnecting) {
            // connect registers as soon as the socket is open
            isConnecting = true;
            RequestEvent event = new RequestEvent(mLogin, "register", this);
            event.setMode(3);
            callSocket(event);
        } else {
            Messages.closeMessage();
            super.onRequestNetworkError();
        }
    }

    @Override
    public void onSocketResponse(String action, final Object data) {
        // Called on the socket thread.
        if (action.equals("register")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRegisterResponse((JSONObject) data);
                }
            });
        }
    }

    private void onRegisterResponse(JSONObject data) {
        Messages.closeMessage();
        switch (data.optInt("returnCode", -1)) {
            case 1: // signed in
                UserInfo psgInfo = UserInfoDB.getInstance(this).getPassengerInfo();
                if (psgInfo != null && !psgInfo.isEditedProfile()) {
                    // A new passenger completes the profile first; the edit screen then opens the
                    // main screen.
                    Intent intent = new Intent(this, ProfileEditActivity.class);
                    intent.putExtra(ProfileEditActivity.FROM, "FROM_SIGNIN");
                    intent.putExtra(ProfileEditActivity.EMAIL, psgInfo.getEmail());
                    intent.putExtra(ProfileEditActivity.LAST_NAME, psgInfo.getLastName());
                    intent.putExtra(ProfileEditActivity.FIRST_NAME, psgInfo.getFirstName());
                    intent.putExtra(ProfileEditActivity.TIP, psgInfo.getTips() + "%");
                    intent.putExtra(ProfileEditActivity.FULL_NAME, String.format("%s %s", psgInfo.getFirstName(), psgInfo.getLastName()));
                    intent.putExtra(ProfileEditActivity.URL, psgInfo.getAvatar());
                    startActivity(intent);
                } else {
                    startActivity(QUpMainActivity.class);
                }
                finish();
                break;
            case 7: // this revision is no longer supported
                startActivity(UpdateActivity.class);
                break;
            case -1: // no connection
                Messages.showMessage(this, R.string.error_connection);
                break;
            default: // refused, with the server's reason when it gives one
                Messages.showMessage(this, data.has("msg") ? data.optString("msg") : getString(R.string.sign_in_fail));
                break;
        }
    }
}
