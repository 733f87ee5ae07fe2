package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of the child vehicle types of one group entry. It reports the child the user checks to its
 * listeners.
 */
public class VehicleRadioGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    public interface Listener {
        void onVehicleViewOptionChanged(String vehId);
    }

    private final List<Listener> mListeners = new ArrayList<>();
    private VehicleNear mVehicleNear;
    private boolean mIsCheckedInternally;

    public VehicleRadioGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setOnCheckedChangeListener(this);
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public VehicleNear getVehicleNear() {
        return mVehicleNear;
    }

    /**
     * Shows one button per child of the entry, so getChild() must not be null. The checked type is
     * kept when it is still listed; otherwise the first child is checked. Listeners are not told
     * of either.
     */
    public void setVehicleNear(VehicleNear vehicleNear) {
        String checkedId = getVehicleId();
        mVehicleNear = vehicleNear;
        mIsCheckedInternally = true;
        clearCheck();
        removeAllViews();
        for (VehicleNear child : vehicleNear.getChild()) {
            RadioButton button = new RadioButton(getContext());
            button.setText(child.getDisplayName());
            button.setTag(child.getVehicleType());
            addView(button);
            if (child.getVehicleType().equals(checkedId)) check(button.getId());
        }
        if (getCheckedRadioButtonId() == View.NO_ID && getChildCount() > 0) check(getChildAt(0).getId());
        mIsCheckedInternally = false;
    }

    /**
     * The vehicle type of the checked child, or null when none is checked.
     */
    public String getVehicleId() {
        View checked = findViewById(getCheckedRadioButtonId());
        return checked != null ? (String) checked.getTag() : null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (!mIsCheckedInternally && checkedId != View.NO_ID) {
            String vehicleId = getVehicleId();
            for (Listener listener : mListeners) listener.onVehicleViewOptionChanged(vehicleId);
        }
    }
}
