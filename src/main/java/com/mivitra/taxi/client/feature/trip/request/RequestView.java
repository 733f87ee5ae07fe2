/*
 * Shows the vehicle choice and booking confirmation area of a trip request screen and reports the
 * chosen vehicle to one Listener. The static flag Constants.TAXI_GROUP picks one of two layouts.
 * With it set, a label, a seek bar and one VehicleHorizontalScrollView per multi-vehicle group are
 * used; without it, VehicleRadioGroup children and a single shared horizontal scroll view are
 * used. setVehicleNears builds or updates these child views from the nearby-vehicle list. The
 * child callbacks then route through setSelectedVehicleRadioGroup or updateDriverNear, which
 * records mCurrentVehicleId and notifies the listener, while showRequestView and
 * showConfirmationView swap the slider and confirmation containers.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.common.base.Predicate;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.constant.Constants;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.library.util.IterableUtil;
import com.mivitra.taxi.library.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RequestView extends LinearLayout implements VehicleHorizontalScrollView.Listener, VehicleRadioGroup.Listener, VehSeekBar.Listener {

	@InjectView(R.id.containerVehicleRadio) HorizontalScrollView mContainerVehicleRadio;
	@InjectView(R.id.vDivider) View mDividerView;
	@InjectView(R.id.containerSlider) LinearLayout mContainerSlider;
	@InjectView(R.id.containerConfirmation) LinearLayout mContainerConfirmation;
	@InjectView(R.id.vehicleRadioGroup) LinearLayout mVehicleRadioGroup;
    @InjectView(R.id.containerVHSV) LinearLayout mContainerVehicleHorizontalScrollView;
	@InjectView(R.id.vehicleLabel) VehicleLabel mVehicleLabel;
	@InjectView(R.id.vehSeekBar) VehSeekBar mVehSeekBar;
	@InjectView(R.id.tvCreditCard) TextView mTextViewCreditCard;

    /**
     * List last passed to setVehicleNears; updateVehicleRadioGroup and findVehicleNearByGroupId
     * read it, so setVehicleNears must run before any group lookup.
     */
    private List<com.mivitra.taxi.client.core.model.vehicle.VehicleNear> mVehicleNears;
    /**
     * Single scroll view used only when TAXI_GROUP is off; it is created on the first
     * setVehicleNears call and reused afterwards.
     */
    private VehicleHorizontalScrollView mContainVehicle;
    private Listener mListener;
	/**
	 * Last id sent to the listener by updateDriverNear; it stays null until a vehicle has been
	 * chosen.
	 */
	private String mCurrentVehicleId;
	private boolean isConfirmationView;

	public RequestView(Context context) {
		super(context);
	}
	public RequestView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public RequestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
	/**
	 * A group choice from a child view is resolved to a group view first, so the listener may get
	 * that group's own vehicle id rather than vehGroupId.
	 */
	@Override
	public void onVehicleNearChanged(String vehGroupId) {
        setSelectedVehicleRadioGroup(vehGroupId);
    }

    @Override
	public void onVehicleNearHorizontalChanged(String vehGroupId) {
        // With TAXI_GROUP set, horizontal views hold concrete vehicles, so the id is reported
        // directly; otherwise it names a group that still has to be resolved.
        if(Constants.TAXI_GROUP)
            updateDriverNear(vehGroupId);
        else
            setSelectedVehicleRadioGroup(vehGroupId);
    }

	@Override
	public void onVehicleNearClicked() {
		// Passes the last chosen id, which is null if updateDriverNear has not run yet.
		if (mListener != null) mListener.onVehicleNearClicked(mCurrentVehicleId);
	}

	@Override
	public void onVehicleViewOptionChanged(String vehId) {
		updateDriverNear(vehId);
	}

	/**
	 * Every selection path ends here, so mCurrentVehicleId always matches the last id given to
	 * onVehicleChanged.
	 */
	public void updateDriverNear(String vehicleId) {
		mCurrentVehicleId = vehicleId;
		if (mListener != null) mListener.onVehicleChanged(vehicleId);
        Log.e("RequestView", "updateDriverNear - " + vehicleId);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.inject(this);
		// Must follow ButterKnife.inject, because mVehSeekBar is only assigned there.
		mVehSeekBar.setListener(this);
	}

    /**
     * Both branches read the TAXI_GROUP flag, as setSelectedVehicleRadioGroup does, so the flag
     * must keep its value between these calls or the lookups search the wrong containers.
     */
    public void setVehicleNears(List<com.mivitra.taxi.client.core.model.vehicle.VehicleNear> vehicleNears) {
        mVehicleNears = vehicleNears;
        if(Constants.TAXI_GROUP) {
            updateVehicleHorizontalScrollView(vehicleNears);
            mVehicleLabel.setVehicleNears(vehicleNears);
            mVehicleLabel.setVisibility(VISIBLE);
            mVehSeekBar.setVehicleNears(vehicleNears);
            // Reapplies the previous choice after the list is replaced, so a refresh does not
            // reset the seek bar; with no choice yet it gets null.
            mVehSeekBar.setSelectedVehicle(mCurrentVehicleId);
            mVehSeekBar.setVisibility(VISIBLE);
            mContainerVehicleRadio.setVisibility(GONE);
        }else{
            mVehSeekBar.setVisibility(GONE);
        updateVehicleRadioGroup();
        // Created only once, so repeated refreshes do not stack more scroll views in the
        // container; only its listener and data are renewed below.
        if (mContainVehicle == null) {
            mContainVehicle = new VehicleHorizontalScrollView(getContext());
            mContainerVehicleHorizontalScrollView.addView(mContainVehicle);
        }
        mContainVehicle.setListener(this);
        mContainVehicle.setVehicleNears(vehicleNears);
        mContainVehicle.notifyDataSetChanged();
        }
    }

    /**
     * Resolves vehicleGroupId to a VehicleNear, then to the child view of matching vehicle type.
     * With a match, only that view is shown and its vehicle id is reported. With no match,
     * including an unknown id, the raw id is reported and the container and divider are hidden.
     */
    public void setSelectedVehicleRadioGroup(String vehicleGroupId) {
        final VehicleNear vehicleGroup  = findVehicleNearByGroupId(vehicleGroupId);

        if(Constants.TAXI_GROUP) {
            List<VehicleHorizontalScrollView> vehicleRadioGroups = getVehicleHorizontalScrollView();
            // Everything is hidden first so that at most one group view is visible afterwards.
            for (VehicleHorizontalScrollView group : vehicleRadioGroups)
                group.setVisibility(GONE);

            final VehicleHorizontalScrollView vehicleRadioGroup = getVehicleHorizontalScrollView(vehicleRadioGroups, vehicleGroup);
            if (vehicleRadioGroup != null) {
                mContainerVehicleHorizontalScrollView.setVisibility(View.VISIBLE);
                mDividerView.setVisibility(VISIBLE);
                vehicleRadioGroup.setVisibility(VISIBLE);
                updateDriverNear(vehicleRadioGroup.getVehicleId());
            } else {
                updateDriverNear(vehicleGroupId);
                mContainerVehicleHorizontalScrollView.setVisibility(GONE);
            mDividerView.setVisibility(GONE);
            }
        }else{
        // Same steps as the branch above, applied to the radio group container instead of the
        // horizontal scroll view container.
        List<VehicleRadioGroup> vehicleRadioGroups = getVehicleRadioGroups();
        for (VehicleRadioGroup group : vehicleRadioGroups) {
            group.setVisibility(GONE);
        }

        final VehicleRadioGroup vehicleRadioGroup = getVehicleRadioGroup(vehicleRadioGroups, vehicleGroup);
        if (vehicleRadioGroup != null) {
            mContainerVehicleRadio.setVisibility(View.VISIBLE);
            mDividerView.setVisibility(VISIBLE);
            vehicleRadioGroup.setVisibility(VISIBLE);
            updateDriverNear(vehicleRadioGroup.getVehicleId());
        } else {
            updateDriverNear(vehicleGroupId);
            mContainerVehicleRadio.setVisibility(GONE);
            mDividerView.setVisibility(GONE);
        }
        }
    }

    /**
     * Syncs the horizontal scroll views with the list, matching by vehicle type. For a group that
     * is not multi, any existing view is removed. For a multi group, a view is created if missing,
     * starting hidden until setSelectedVehicleRadioGroup shows it. Views whose type does not
     * appear in vehicleNears are left untouched.
     */
    private void updateVehicleHorizontalScrollView(List<com.mivitra.taxi.client.core.model.vehicle.VehicleNear> vehicleNears) {
        List<VehicleHorizontalScrollView> vehicleRadioGroups = getVehicleHorizontalScrollView();

        for (final com.mivitra.taxi.client.core.model.vehicle.VehicleNear vehicleGroup : vehicleNears) {
            VehicleHorizontalScrollView vehicleRadioGroup = getVehicleHorizontalScrollView(vehicleRadioGroups, vehicleGroup);

            if (!vehicleGroup.isMulti()) {
                if (vehicleRadioGroup != null) mContainerVehicleHorizontalScrollView.removeView(vehicleRadioGroup);
                continue;
            }

            if (vehicleRadioGroup == null) {
                vehicleRadioGroup = new VehicleHorizontalScrollView(getContext());
                vehicleRadioGroup.setVisibility(View.GONE);
                mContainerVehicleHorizontalScrollView.addView(vehicleRadioGroup);
            }

            // The listener and data are set on existing views too, not only new ones, so a reused
            // view shows the current group.
            vehicleRadioGroup.setListener(this);
            vehicleRadioGroup.setVehicleNear(vehicleGroup);
        }
    }
    /**
     * Returns the first view whose VehicleNear has the same vehicle type, or null; a null
     * vehicleGroup matches nothing, so the result is null.
     */
    private VehicleHorizontalScrollView getVehicleHorizontalScrollView(List<VehicleHorizontalScrollView> vehicleRadioGroups, final com.mivitra.taxi.client.core.model.vehicle.VehicleNear vehicleGroup) {
        return IterableUtil.tryFind(vehicleRadioGroups, new Predicate<VehicleHorizontalScrollView>() {
            @Override
            public boolean apply(VehicleHorizontalScrollView input) {
                return vehicleGroup != null && input.getVehicleNear().getVehicleType().equals(vehicleGroup.getVehicleType());
            }
        }).orNull();
    }
    /**
     * Works like updateVehicleRadioGroup's horizontal counterpart but reads mVehicleNears. It
     * attaches this listener once, when a group view is created, and detaches it before removing a
     * group that is no longer multi.
     */
    private void updateVehicleRadioGroup() {
        List<VehicleRadioGroup> vehicleRadioGroups = getVehicleRadioGroups();

        for (final com.mivitra.taxi.client.core.model.vehicle.VehicleNear vehicleGroup : mVehicleNears) {
            VehicleRadioGroup vehicleRadioGroup = getVehicleRadioGroup(vehicleRadioGroups, vehicleGroup);

            if (!vehicleGroup.isMulti()) {
                if (vehicleRadioGroup != null) {
                    vehicleRadioGroup.removeListener(this);
                    mVehicleRadioGroup.removeView(vehicleRadioGroup);
                }
                continue;
            }

            if (vehicleRadioGroup == null) {
                vehicleRadioGroup = new VehicleRadioGroup(getContext());
                vehicleRadioGroup.addListener(this);
                vehicleRadioGroup.setVisibility(View.GONE);
                mVehicleRadioGroup.addView(vehicleRadioGroup);
            }

            vehicleRadioGroup.setVehicleNear(vehicleGroup);
        }
    }

    /**
     * First radio group whose VehicleNear type equals vehicleGroup's, or null when vehicleGroup is
     * null or nothing matches.
     */
    private VehicleRadioGroup getVehicleRadioGroup(List<VehicleRadioGroup> vehicleRadioGroups, final com.mivitra.taxi.client.core.model.vehicle.VehicleNear vehicleGroup) {
        return IterableUtil.tryFind(vehicleRadioGroups, new Predicate<VehicleRadioGroup>() {
            @Override
            public boolean apply(VehicleRadioGroup input) {
                return vehicleGroup != null && input.getVehicleNear().getVehicleType().equals(vehicleGroup.getVehicleType());
            }
        }).orNull();
    }

    /**
     * Casts every child, so mVehicleRadioGroup must hold only VehicleRadioGroup views; the code
     * above adds only those.
     */
    private List<VehicleRadioGroup> getVehicleRadioGroups() {
        List<VehicleRadioGroup> vehicleRadioGroups = new ArrayList<>();
        for (int i = 0; i < mVehicleRadioGroup.getChildCount(); i++) vehicleRadioGroups.add((VehicleRadioGroup) mVehicleRadioGroup.getChildAt(i));
        return vehicleRadioGroups;
    }

    /**
     * Each child is cast, which also covers the single mContainVehicle that the non-TAXI_GROUP
     * branch adds to this container.
     */
    private List<VehicleHorizontalScrollView> getVehicleHorizontalScrollView() {
        List<VehicleHorizontalScrollView> vehicleRadioGroups = new ArrayList<>();
        for (int i = 0; i < mContainerVehicleHorizontalScrollView.getChildCount(); i++)
            vehicleRadioGroups.add((VehicleHorizontalScrollView) mContainerVehicleHorizontalScrollView.getChildAt(i));
        return vehicleRadioGroups;
    }

    /**
     * Group ids are compared with each entry's vehicle type, so a "group id" here is a vehicle
     * type value.
     */
    private Predicate<com.mivitra.taxi.client.core.model.vehicle.VehicleNear> findVehicleNear(final String vehGroupId) {
        return new Predicate<com.mivitra.taxi.client.core.model.vehicle.VehicleNear>() {
            @Override
            public boolean apply(com.mivitra.taxi.client.core.model.vehicle.VehicleNear input) {
                return input.getVehicleType().equals(vehGroupId);
            }
        };
    }

    // Looks in the top-level list first, then in each entry's children.
    private com.mivitra.taxi.client.core.model.vehicle.VehicleNear findVehicleNearByGroupId(String groupId) {
        // Returns the first match and searches only one level of children; the result is null if
        // nothing matches at either level.
        com.mivitra.taxi.client.core.model.vehicle.VehicleNear vehicleNear = IterableUtil.tryFind(mVehicleNears, findVehicleNear(groupId)).orNull();
        if (vehicleNear == null) {
            for (com.mivitra.taxi.client.core.model.vehicle.VehicleNear near : mVehicleNears) {
                if (near.getChild() != null) {
                    vehicleNear = IterableUtil.tryFind(near.getChild(), findVehicleNear(groupId)).orNull();
                    if (vehicleNear != null) return vehicleNear;
                }
            }
        } else {
            return vehicleNear;
        }
        return vehicleNear;
    }

	public void setListener(Listener listener) {
		mListener = listener;
	}

	/**
	 * onVehicleChanged receives either a matched group view's vehicle id or, when no view matched,
	 * the id that was asked for.
	 */
	public interface Listener {
		void onVehicleChanged(String vehicleId);
		void onVehicleNearClicked(String vehicleId);
	}

	/**
	 * The card line's visibility is read from FleetInfoDB on each call, so a changed fleet setting
	 * applies the next time the confirmation is shown.
	 */
	public void showConfirmationView() {
		setConfirmationView(true);
		mContainerSlider.setVisibility(View.GONE);
		mContainerConfirmation.setVisibility(View.VISIBLE);
		boolean isActiveCard = FleetInfoDB.getInstance(getContext()).isRequireCreditCardBooking();
		if(isActiveCard) mTextViewCreditCard.setVisibility(VISIBLE);
		else mTextViewCreditCard.setVisibility(GONE);
	}

	/**
	 * Leaves mTextViewCreditCard's visibility as the last showConfirmationView set it; it is only
	 * seen inside the hidden confirmation container.
	 */
	public void showRequestView() {
		setConfirmationView(false);
		mContainerSlider.setVisibility(View.VISIBLE);
		mContainerConfirmation.setVisibility(View.GONE);
	}

	public boolean isConfirmationView() {
		return isConfirmationView;
	}

	public void setConfirmationView(boolean isConfirmationView) {
		this.isConfirmationView = isConfirmationView;
	}
	/**
	 * Keeps only the last four characters behind a "***" prefix; for example "123456789" has
	 * length 9, so substring(5, 9) gives "6789" and the text is "***6789". Null, empty or strings
	 * of four characters or fewer are shown unchanged.
	 */
	public void setSelectedCard(String cardMask){
		if(!TextUtils.isEmpty(cardMask)&&cardMask.length()>4){
			int length = cardMask.length();
			cardMask = cardMask.substring(length - 4, length);
			cardMask = "***"+ cardMask;
		}
		mTextViewCreditCard.setText(cardMask);
	}
	/**
	 * TextView.setText(int) treats the value as a string resource id, so this shows a resource's
	 * text, not the number itself.
	 */
	public void setSelectedCard(int cardMask){
		mTextViewCreditCard.setText(cardMask);
	}
}
