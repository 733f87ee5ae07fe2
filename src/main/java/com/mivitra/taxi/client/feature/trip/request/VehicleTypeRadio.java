package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * One vehicle type in a VehicleHorizontalScrollView strip: its vehicle id, its name as text and
 * its icon above the text.
 */
public class VehicleTypeRadio extends RadioButton {

    private String mVehicleId;
    private String mUrl;
    /**
     * Picasso holds a Target only weakly, so the pending one is kept here.
     */
    private Target mTarget;

    public VehicleTypeRadio(Context context) {
        super(context);
    }

    public VehicleTypeRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VehicleTypeRadio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getVehicleId() {
        return mVehicleId;
    }

    public void setVehicleId(String vehicleId) {
        mVehicleId = vehicleId;
    }

    /**
     * The icon reloads only for a URL that differs from the last one asked; a failed load keeps
     * the current icon.
     */
    public void setUrl(Picasso picasso, String url) {
        if (!TextUtils.isEmpty(url) && !url.equals(mUrl)) {
            mUrl = url;
            mTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // A late icon for an earlier URL is dropped.
                    if (mTarget == this) {
                        Drawable icon = new BitmapDrawable(getResources(), bitmap);
                        setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                        mTarget = null;
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    if (mTarget == this) mTarget = null;
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            picasso.load(url).noFade().into(mTarget);
        }
    }
}
