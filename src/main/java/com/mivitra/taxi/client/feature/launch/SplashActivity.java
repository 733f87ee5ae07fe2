package com.mivitra.taxi.client.feature.launch;

import android.content.Intent;
import android.os.Bundle;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtil;
import com.mivitra.taxi.client.feature.intro.IntroActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;

import org.json.JSONObject;

/**
 * Launcher. Starts QUPService, which signs a stored passenger in again and answers this screen
 * with the "register" result.
 */
public class SplashActivity extends PsgActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started even when the service already runs: with its socket already connected it still
        // answers a SplashActivity in front with the register result.
        Intent i = new Intent(this, QUPService.class);
        i.putExtra("startByUser", true);
        startService(i);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.splash_activity;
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
        switch (data.optInt("returnCode", -1)) {
            case 1: // signed in
                String currentRev = data.optString("currentRev", "2.15.0");
                // A newer app revision on the server is told once per app version.
                if (NumberUtil.isOlderVersion(currentRev, "2.15.0") && !DeviceDB.getInstance(this).isUpdateAppReminded()) {
                    DeviceDB.getInstance(this).setAppUpdateReminded();
                    Messages.showMessage(this, String.format(getString(R.string.update_app_reminder), getString(R.string.app_name)), new Messages.Listener() {
                        @Override
                        public void onClick() {
                            goToMain();
                        }
                    });
                } else {
                    goToMain();
                }
                break;
            case 2: // no stored passenger
                startActivity(IntroActivity.class);
                finish();
                break;
            case 7: // this revision is no longer supported
                startActivity(UpdateActivity.class);
                finish();
                break;
            default: // -1: no connection
                Messages.showMessage(this, R.string.error_connection, new Messages.Listener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
                break;
        }
    }

    private void goToMain() {
        startActivity(QUpMainActivity.class);
        finish();
    }
}
