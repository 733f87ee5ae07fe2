/*
 * Draws a single line of vehicle names. setVehicleNears swaps the list, then asks for a new layout
 * and a redraw. onMeasure makes the view one text line tall plus vertical padding. onDraw centres
 * each name at an x position spread evenly across the width.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.client.core.util.PaddingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Names under the VehSeekBar: each entry's display name is centred under its node, with the same
 * padding and spacing the seek bar uses.
 */
public class VehicleLabel extends View {

    /**
     * Starts empty, so nothing is drawn before a list is set. setVehicleNears stores the caller's
     * list as it is, so that list must not be null.
     */
    private List<VehicleNear> mVehicleNears = new ArrayList<>();
    private TextPaint mTextPaint;

    public VehicleLabel(Context context) {
        this(context, null);
    }

    public VehicleLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VehicleLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.size_12));
        mTextPaint.setColor(getResources().getColor(R.color.text));
        // With CENTER alignment the x passed to drawText is the middle of each name, so names line
        // up under the nodes.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setVehicleNears(List<VehicleNear> vehicleNears) {
        mVehicleNears = vehicleNears;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a font spacing of 16.4 px rounds up to 17, and with 4 px padding top and bottom
        // the wanted height is 25.
        int height = (int) Math.ceil(mTextPaint.getFontSpacing()) + getPaddingTop() + getPaddingBottom();
        // The width comes from the parent's spec alone. resolveSize keeps the text height unless
        // the parent sets an exact height or a smaller maximum.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = mVehicleNears.size();
        // ascent() is negative, so subtracting it moves the baseline down far enough that the
        // tallest glyph starts at the top padding.
        float y = getPaddingTop() - mTextPaint.ascent();
        if (size == 1) {
            // A single entry sits in the middle, as the wrap-content seek bar does.
            canvas.drawText(mVehicleNears.get(0).getDisplayName(), getWidth() / 2f, y, mTextPaint);
        } else if (size > 1) {
            // Same node spacing as VehSeekBar.onDraw: padding on both sides, size - 1 gaps.
            int padding = PaddingUtil.paddingRadio(getContext(), size);
            // Example: width 1000, padding 50 and three entries give (1000 - 100) / 2 = 450, so
            // names are centred at x 50, 500 and 950. Integer division drops any remainder.
            int divider = (getWidth() - 2 * padding) / (size - 1);
            for (int i = 0; i < size; i++) {
                canvas.drawText(mVehicleNears.get(i).getDisplayName(), padding + divider * i, y, mTextPaint);
            }
        }
    }
}
