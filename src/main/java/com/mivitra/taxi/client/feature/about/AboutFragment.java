/*
 * Fills the about screen after the views are injected. The version line comes from the build's
 * version name placed into a format string. The fleet's name and phone are read from the
 * FleetInfoDB store for the current activity. A tap on the terms row opens TermOfUseActivity.
 */
package com.mivitra.taxi.client.feature.about;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.BuildConfig;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.database.FleetInfoDB;

/**
 * App version and the fleet's name and phone, with the terms of use.
 */
public class AboutFragment extends PsgFragment {

    @InjectView(R.id.tvVersion) TextView tvVersion;
    @InjectView(R.id.tvFleetName) TextView tvFleetName;
    @InjectView(R.id.tvFleetPhone) TextView tvFleetPhone;

    @Override
    protected int getLayoutResource() {
        return R.layout.about_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.menu_about);

        // The app_version resource is a format string, and String.format fills it with the version
        // name that the build sets in BuildConfig.
        tvVersion.setText(String.format(getString(R.string.app_version), BuildConfig.VERSION_NAME));
        FleetInfoDB fleetInfoDB = FleetInfoDB.getInstance(getActivity());
        tvFleetName.setText(fleetInfoDB.getName());
        tvFleetPhone.setText(fleetInfoDB.getPhone());
    }

    @OnClick(R.id.tvTermOfUse)
    void onTermOfUseClick() {
        startActivity(TermOfUseActivity.class);
    }
}
