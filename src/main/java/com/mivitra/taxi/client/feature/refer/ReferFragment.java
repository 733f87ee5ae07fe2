/*
 * Checks the friend's e-mail locally, then sends the name and address with callSocket. The reply
 * is handled on the UI thread, which closes the progress dialog and shows a toast. On success the
 * fields are also cleared. emailSent links the request to its reply, since the address is not read
 * from the reply.
 */
package com.mivitra.taxi.client.feature.refer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.util.EmailValidator;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a friend an invitation e-mail through the server ("sendMailApp" type 4).
 */
public class ReferFragment extends PsgFragment {

    @InjectView(R.id.edtFriendName) EditText edtFriendName;
    @InjectView(R.id.edtFriendEmail) EditText edtFriendEmail;

    /**
     * Kept so the answer can name the address it was sent to.
     */
    private String emailSent;

    @Override
    protected int getLayoutResource() {
        return R.layout.refer_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.menu_refer_friends);
    }

    @OnClick(R.id.btnSend)
    void onSendClick() {
        // The name is trimmed but may be empty; only the e-mail is required.
        String name = edtFriendName.getText().toString().trim();
        String email = edtFriendEmail.getText().toString().trim();
        // An empty address gets its own message before any format check runs.
        if (TextUtils.isEmpty(email)) {
            Messages.showToast(getActivity(), R.string.null_email, false);
        } else if (!EmailValidator.validate(email)) {
            Messages.showToast(getActivity(), R.string.invalidate_email, false);
        } else {
            // Stored before the request, so the success toast shows the address that was sent even
            // if the field changes meanwhile.
            emailSent = email;
            // Closed later by onSendMailResponse or onRequestNetworkError.
            Messages.showProgress(getActivity());
            callSocket(new RequestEvent(ServiceUtil.getJSONSendEmail(name, email), "sendMailApp", this));
        }
    }

    @Override
    public void onSocketResponse(String action, final Object data) {
        // Called on the socket thread.
        if (action.equals("sendMailApp")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSendMailResponse((JSONObject) data);
                }
            });
        }
    }

    @Override
    public void onRequestNetworkError() {
        Messages.closeMessage();
        super.onRequestNetworkError();
    }

    private void onSendMailResponse(JSONObject result) {
        // Closed before parsing, so a missing returnCode does not leave the dialog up.
        Messages.closeMessage();
        try {
            // Only the string "200" in returnCode counts as sent.
            if ("200".equals(result.getString("returnCode"))) {
                // The format string takes emailSent as its only argument.
                Messages.showToast(getActivity(), String.format(getString(R.string.refer_sent), emailSent), true);
                // Clearing both fields readies the form for another invitation; a failure keeps
                // the typed text.
                edtFriendName.setText("");
                edtFriendEmail.setText("");
            } else {
                Messages.showToast(getActivity(), R.string.refer_send_error, true);
            }
        } catch (JSONException e) {
            // A missing returnCode ends here: the dialog is already closed and no toast is shown.
            e.printStackTrace();
        }
    }
}
