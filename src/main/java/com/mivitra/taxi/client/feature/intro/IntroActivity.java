package com.mivitra.taxi.client.feature.intro;

import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;

/**
 * First screen of a new user; leads on to the fleet code.
 */
public class IntroActivity extends PsgActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.intro_activity;
    }

    @OnClick(R.id.btnStart)
    void onStartClick() {
        startActivity(FleetCodeActivity.class);
        finish();
    }
}
