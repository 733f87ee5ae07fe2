/*
 * Lets the user enter a fleet code, checks it with a remote verification call and, if accepted,
 * stores it and moves on to sign-in. On create, the field is prefilled from the device database
 * and focused, and the soft keyboard is requested. Continue rejects an empty field with a toast;
 * otherwise it shows progress, hides the keyboard and sends the code under the "fleetId" key. Both
 * callbacks close the progress message before anything else. A "200" return code, or a call that
 * fails outright, stores the code, opens SignInActivity and finishes this screen; any other return
 * code only shows an invalid-code toast.
 */
package com.mivitra.taxi.client.feature.signin;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.model.FleetResponse;
import com.mivitra.taxi.client.core.network.QUpWebServiceApi;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.library.network.QUpRestAdapter;

import java.util.HashMap;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fleet Code activity with API service verification
 */
public class FleetCodeActivity extends PsgActivity {

    @InjectView(R.id.edtFleetCode) EditText edtFleetCode;
    @Inject ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActionBar.setTitle(getString(R.string.fleet_code));
        mActionBar.setDisplayHomeAsUpEnabled(false);

        // Prefill with the fleet code stored in the testing info
        edtFleetCode.setText(DeviceDB.getInstance(this).getTestingInfo()[1]);
        // Puts the cursor after the prefilled text so typing appends to it rather than inserting
        // at the start.
        edtFleetCode.setSelection(edtFleetCode.length());

        // Show keyboard right away
        showKeyboard(edtFleetCode);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fleet_code_activity;
    }

    @OnClick(R.id.btnContinue)
    void OnContinueClick(){
        // An empty field sends no request and leaves the screen as it is.
        if (TextUtils.isEmpty(edtFleetCode.getText().toString())) {
            Messages.showToast(this, R.string.input_fleet_code_error, false);
        }
        else {
            Messages.showProgress(this);
            hideKeyboard(edtFleetCode);

            // A new adapter and API proxy are built on every tap, so nothing is cached between
            // attempts.
            QUpRestAdapter restAdapter = new QUpRestAdapter();
            restAdapter.setEndpoint("https://dispatch.example:443");
            QUpWebServiceApi webServiceApi = restAdapter.build().create(QUpWebServiceApi.class);
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("fleetId", edtFleetCode.getText().toString());
            webServiceApi.verifyFleetCode(hashMap, new Callback<FleetResponse>() {
                @Override
                public void success(FleetResponse fleetResponse, Response response) {
                    Messages.closeMessage();
                    // The return code is compared as a string, so "200" passes and any other
                    // value, such as "404", shows the invalid-code toast and keeps the user here.
                    if (fleetResponse.getReturnCode().equals("200")) {
                        DeviceDB.getInstance(FleetCodeActivity.this).addFleetCode(edtFleetCode.getText().toString());
                        startActivity(SignInActivity.class);
                        // Finishing removes this screen from the back stack, so Back from sign-in
                        // does not return to it.
                        finish();
                    }
                    else {
                        Messages.showToast(FleetCodeActivity.this, R.string.error_input_fleet_code_invalid, false);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Messages.closeMessage();
                    // Verification failed to complete: accept the code and go on to sign in
                    DeviceDB.getInstance(FleetCodeActivity.this).addFleetCode(edtFleetCode.getText().toString());
                    startActivity(SignInActivity.class);
                    finish();
                }
            });
        }
    }

    protected void hideKeyboard(View v) {

        // Uses the application context's input method service; the view's window token tells it
        // which window's keyboard to close.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }

    protected void showKeyboard(View view) {
        view.requestFocus();
        // Posting defers the show request until the view's message queue runs it, after this setup
        // has finished.
        view.post(mShowImeRunnable);
    }

    /**
     * Always targets edtFleetCode, whatever view was passed to showKeyboard, and does nothing if
     * the input method service is unavailable.
     */
    private Runnable mShowImeRunnable = new Runnable() {
        public void run() {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(edtFleetCode, 0);
            }
        }
    };
}
