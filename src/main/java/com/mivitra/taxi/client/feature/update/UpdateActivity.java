package com.mivitra.taxi.client.feature.update;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;

/**
 * Tells the user that this app revision must be updated.
 */
public class UpdateActivity extends PsgActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.update_activity;
    }
}
