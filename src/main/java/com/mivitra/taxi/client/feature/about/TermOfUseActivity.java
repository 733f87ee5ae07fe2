/*
 * Supplies only the layout for the terms-of-use screen; all other behaviour comes from
 * PsgActivity.
 */
package com.mivitra.taxi.client.feature.about;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;

/**
 * Shows the terms of use.
 */
public class TermOfUseActivity extends PsgActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.term_of_use_activity;
    }
}
