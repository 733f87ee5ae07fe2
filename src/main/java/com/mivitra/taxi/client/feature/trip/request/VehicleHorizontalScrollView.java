/*
 * Shows the children of one vehicle as a horizontally scrolling row of radio buttons inside an
 * inflated RadioGroup, one button per vehicle type. setVehicleNears reuses buttons whose vehicle
 * id is still present, inflates the rest, sizes them from the screen width, shrinks labels that
 * overflow, removes buttons for vanished types and checks a default when nothing is checked. User
 * changes of the check go to the listener, while the default check made in code is muted by
 * mIsCheckedInternally. The Picasso instance is injected only when the context is a PsgActivity.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.common.base.Predicate;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.constant.Constants;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.library.util.IterableUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class VehicleHorizontalScrollView extends HorizontalScrollView implements
        RadioGroup.OnCheckedChangeListener
{
    public interface Listener
    {
        void onVehicleNearHorizontalChanged(String vehicleId);

        void onVehicleNearClicked();
    }

    /**
     * Bound by ButterKnife from the inflated layout; every child is cast to VehicleTypeRadio.
     */
    @InjectView(R.id.vehicle)
    RadioGroup mRadioGroup;

    private VehicleNear mVehicleNear;
    private boolean mInjected;
    /**
     * Largest label-width to button-width ratio seen so far.
     */
    private float mMaxTextRatio = 0;

    @Inject
    Picasso mPicasso;

    private int mOptionPadding;
    private TextPaint mTextPaint;
    private WindowManager mWindowManager;
    private Listener listener;
    /**
     * True only while setVehicleNears checks the default button, so onCheckedChanged ignores that
     * change.
     */
    private boolean mIsCheckedInternally;

    public VehicleNear getVehicleNear()
    {
        return mVehicleNear;
    }

    /**
     * Stores the parent vehicle and rebuilds the buttons from its children, which must not be
     * null.
     */
    public void setVehicleNear(VehicleNear vehicleNear)
    {
        mVehicleNear = vehicleNear;
        setVehicleNears(vehicleNear.getChild());
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public VehicleHorizontalScrollView(Context context)
    {
        this(context, null);
    }

    public VehicleHorizontalScrollView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VehicleHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view before ButterKnife binds mRadioGroup, so the
        // binding can find the group.
        inflate(context, R.layout.vehicle_horizontal_scroll_view, this);
        ButterKnife.inject(this);
        mRadioGroup.setOnCheckedChangeListener(this);

        // Outside a PsgActivity mPicasso stays null and is passed as null to each button.
        if (!mInjected && context instanceof PsgActivity)
        {
            ((PsgActivity) context).inject(this);
            mInjected = true;
        }

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mOptionPadding = getResources().getDimensionPixelSize(R.dimen.pad_8);

        Rect mTextBounds = new Rect();
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.density = getResources().getDisplayMetrics().density;
        float size = getResources().getDimensionPixelSize(R.dimen.size_12);
        mTextPaint.setTextSize(size);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(getResources().getColor(R.color.text));
        mTextPaint.getTextBounds("W", 0, 1, mTextBounds);
        Typeface typeface = Typeface.DEFAULT;
        mTextPaint.setTypeface(typeface);
    }

    /**
     * Divides the screen width, less one padding before each button and one at the end, among the
     * buttons; above three vehicles the divisor becomes 3.35, so a little over three buttons fit
     * across. A 1080-pixel screen with 16-pixel padding gives (1080 - 48) / 2 = 516 for two
     * vehicles and (1080 - 69.6) / 3.35, cut to 301, for five.
     */
    private int getButtonWidth(float vsize)
    {
        if (vsize > 3)
            vsize = 3.35f;
        Display defaultDisplay = mWindowManager.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        float width = point.x;
        return (int) ((width - mOptionPadding * (1 + vsize)) / vsize);
    }

    public void setVehicleNears(List<VehicleNear> vehicleNears)
    {
        // This list of the buttons before the loop is what removeRadio checks, so buttons inflated
        // in this call are never removed.
        List<VehicleTypeRadio> vehicleRadioList = getVehicleRadios();
        int width = getButtonWidth(vehicleNears.size());

        String url = DeviceDB.getInstance(getContext()).getImageUrl();
        for (VehicleNear vehicle : vehicleNears)
        {
            VehicleTypeRadio vehicleRadio = findVehicleRadio(vehicleRadioList, vehicle.getVehicleType());
            if (vehicleRadio == null)
            {
                vehicleRadio = (VehicleTypeRadio) inflate(getContext(), R.layout.vehicle_type_radio, null);
                mRadioGroup.addView(vehicleRadio);
            }
            vehicleRadio.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT, 1f));
            vehicleRadio.setVehicleId(vehicle.getVehicleType());
            // Each button loads its image from the device's image base URL followed by the
            // vehicle's getIs value.
            vehicleRadio.setUrl(mPicasso, url + vehicle.getIs());
            vehicleRadio.setText(vehicle.getDisplayName());

            float measure = mTextPaint.measureText(vehicle.getDisplayName());
            // mMaxTextRatio keeps the largest text-to-button width ratio seen, and it is never reset,
            // so it only grows across calls.
            float ratio = measure / width;
            if (mMaxTextRatio == 0 || mMaxTextRatio < ratio)
                mMaxTextRatio = ratio;
        }

        // Labels shrink only when some label is wider than its button (ratio above 1) and ten
        // times the ratio is below the paint's text size; every button then gets 10 * ratio, so a
        // ratio of 1.1 gives 11.
        if (mMaxTextRatio * 10 > 10 && mMaxTextRatio * 10 < (mTextPaint.getTextSize()))
            setTextSize(mMaxTextRatio);

        // Removing a checked button clears the check, so the block below then picks a new default.
        removeRadio(vehicleRadioList, vehicleNears);
        if (mRadioGroup.getCheckedRadioButtonId() == -1 && mRadioGroup.getChildCount() > 0)
        {
            // Suppresses the listener for the default selection, made only when there is a
            // button: with TAXI_GROUP, 5 buttons start at index 2.
            mIsCheckedInternally = true;
            int startIndex = 0;
            if (Constants.TAXI_GROUP)
                startIndex = mRadioGroup.getChildCount() / 2;
            mRadioGroup.check(mRadioGroup.getChildAt(startIndex).getId());
            mIsCheckedInternally = false;
        }
    }

    private void setTextSize(float ratio)
    {
        List<VehicleTypeRadio> radioList = getVehicleRadios();
        for (VehicleTypeRadio vehicleRadio : radioList)
            vehicleRadio.setTextSize(10 * ratio);
    }


    /**
     * Requires a checked button; with none, findViewById gets -1 and returns null.
     */
    public String getVehicleId()
    {
        int checkedRadioButtonId = mRadioGroup.getCheckedRadioButtonId();
        VehicleTypeRadio checkedRadioButton = (VehicleTypeRadio) mRadioGroup.findViewById(checkedRadioButtonId);
        return checkedRadioButton.getVehicleId();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // clearCheck reports id -1, which finds no view, so it never reaches the listener.
        if (!mIsCheckedInternally)
        {
            VehicleTypeRadio viewById = (VehicleTypeRadio) group.findViewById(checkedId);
            if (viewById != null)
            {
                String vehicleId = viewById.getVehicleId();
                if (listener != null)
                    listener.onVehicleNearHorizontalChanged(vehicleId);
            }
        }
    }

    /**
     * A button stays when any vehicle's type equals its id; otherwise it is unchecked if needed
     * and taken out of the group.
     */
    private void removeRadio(List<VehicleTypeRadio> localList, List<VehicleNear> vehicles)
    {
        for (final VehicleTypeRadio vehicleRadio : localList)
        {
            boolean isUsed = IterableUtil.any(vehicles, new Predicate<VehicleNear>()
            {
                @Override
                public boolean apply(VehicleNear vehicleNear)
                {
                    return vehicleRadio.getVehicleId().equals(vehicleNear.getVehicleType());
                }
            });
            if (!isUsed)
            {
                if (vehicleRadio.isChecked())
                    mRadioGroup.clearCheck();
                mRadioGroup.removeView(vehicleRadio);
            }
        }
    }

    private List<VehicleTypeRadio> getVehicleRadios()
    {
        ArrayList<VehicleTypeRadio> arrayList = new ArrayList<>();
        for (int i = 0; i < mRadioGroup.getChildCount(); i++)
        {
            arrayList.add((VehicleTypeRadio) mRadioGroup.getChildAt(i));
        }
        return arrayList;
    }

    private VehicleTypeRadio findVehicleRadio(List<VehicleTypeRadio> vehicleRadios, final String vehicleId)
    {
        return IterableUtil.tryFind(vehicleRadios, new Predicate<VehicleTypeRadio>()
        {
            @Override
            public boolean apply(VehicleTypeRadio vehicleRadio)
            {
                return vehicleRadio.getVehicleId().equals(vehicleId);
            }
        }).orNull();
    }

    /**
     * Pushes the current selection to the listener without a user change; like getVehicleId, it
     * needs a checked button.
     */
    public void notifyDataSetChanged()
    {
        if (listener != null)
            listener.onVehicleNearHorizontalChanged(getVehicleId());
    }
}
