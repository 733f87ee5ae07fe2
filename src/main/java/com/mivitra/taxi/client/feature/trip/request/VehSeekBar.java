/*
 * Turns a SeekBar into a picker over a list of nearby vehicles, with one evenly spaced node per
 * vehicle along a progress range of 0 to 1500. The view listens to its own progress: each change
 * maps to the nearest node index, and when that index changes the vehicle's icon is fetched with
 * Picasso, cropped round, cached by vehicle type and placed in a layer of the thumb. Releasing the
 * thumb animates it onto the nearest node and reports the vehicle type, while a tap on the thumb
 * without movement reports a click instead. The thumb and node drawables are loaded in
 * onFinishInflate, so the view must be inflated from a layout before setVehicleNears, setThumbT or
 * any touch.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.SeekBar;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.client.core.util.PaddingUtil;
import com.mivitra.taxi.library.util.Log;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VehSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Callbacks to the owner: the selected vehicle type after a drag ends or setSelectedVehicle
     * runs, and a tap on the thumb.
     */
    public interface Listener {
        void onVehicleNearChanged(String vehicleType);

        void onVehicleNearClicked();
    }

    private Picasso mPicasso;
    private Drawable mNode;
    private Interpolator mInterpolator;
    private LayerDrawable mThumb;

    /**
     * Holds each Picasso target while its image loads, because Picasso keeps only a weak reference
     * to a target and an unreferenced one could be collected before its callback runs.
     */
    Set<Target> mVehicleTargets = new HashSet<>();
    /**
     * Round thumb icons keyed by vehicle type; entries are only added, and a type found here is
     * shown without another download.
     */
    private HashMap<String, Drawable> mVehicleBitmap = new HashMap<>();

    /**
     * Index of the vehicle whose icon the thumb shows or is loading; -1 until the first one is
     * chosen.
     */
    private int mCurrentIndex = -1;
    private List<VehicleNear> mVehicleNears = new ArrayList<>();
    private int mScaledTouchSlop;
    private Drawable mDrawableBackground;
    /**
     * Number of user-made progress changes since the current drag began; animateToNode uses it to
     * choose where the animation starts.
     */
    private int mChanged;
    /**
     * Progress at the moment the current drag began.
     */
    private int mTracking;
    private float mTouchDownX;
    /**
     * Whether the last ACTION_DOWN fell inside the thumb's bounds.
     */
    private boolean isInSideThumb;
    private Listener listener;

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public VehSeekBar(Context context)
    {
        this(context, null);
    }

    public VehSeekBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VehSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        setOnSeekBarChangeListener(this);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        // Distance a finger may move and still count as a tap in hasMoved.
        mScaledTouchSlop = viewConfiguration.getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mNode = getResources().getDrawable(R.drawable.ic_seek_node);
        assert mNode != null;
        // Bounds are set once from the intrinsic size, since onDraw only translates the canvas
        // before drawing the node.
        mNode.setBounds(0, 0, mNode.getIntrinsicWidth(), mNode.getIntrinsicHeight());
        // The thumb resource must be a LayerDrawable with a layer id normal, which setThumbT
        // replaces with the vehicle icon.
        mThumb = (LayerDrawable) getResources().getDrawable(R.drawable.veh_seek_bar);
        mDrawableBackground = getResources().getDrawable(R.drawable.ic_seek_background);
        setThumb(mThumb);
        mInterpolator = new DecelerateInterpolator();
        setInterpolator(mInterpolator);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // A tap on the track gives one user change and a drag gives several; animateToNode treats
        // more than one as a drag.
        if (fromUser)
            mChanged++;
        if (!mVehicleNears.isEmpty())
        {
            // While dragging, the icon swaps as soon as progress passes halfway between two nodes,
            // and only when the index actually changes.
            int index = indexVehFromSeekBar(seekBar);
            VehicleNear vehicleNear = mVehicleNears.get(index);
            if (mCurrentIndex != index)
            {
                mCurrentIndex = index;
                loadAndCacheVehicle(vehicleNear);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        mChanged = 0;
        mTracking = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Snaps to the nearest node on release; with no vehicles there is nothing to snap to.
        if (mVehicleNears.isEmpty())
            return;
        int index = indexVehFromSeekBar(seekBar);
        String id = mVehicleNears.get(index).getVehicleType();
        // The index is taken before animating, so the reported type is the node the thumb snaps
        // to.
        animateToNode(index, true);

        if (listener != null)
        {
            listener.onVehicleNearChanged(id);
        }
    }

    private void loadAndCacheVehicle(final VehicleNear vehicleNear)
    {
        // A cached icon is applied at once; otherwise a download starts only if the vehicle has an
        // icon name, and the thumb keeps its previous image until it arrives.
        if (mVehicleBitmap.containsKey(vehicleNear.getVehicleType()))
            setThumbT(mVehicleBitmap.get(vehicleNear.getVehicleType()));
        else if (!TextUtils.isEmpty(vehicleNear.getIcon()))
        {
            // The full address is the device's image base URL followed by the icon name.
            String mCurrentUrl = DeviceDB.getInstance(getContext()).getImageUrl() + vehicleNear.getIcon();

            Log.e("VehSeekBar",mCurrentUrl);
            final Target target = new Target()
            {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    loadVehicle(vehicleNear, bitmap);
                    Log.e("VehSeekBar","onBitmapLoaded");
                    mVehicleTargets.remove(this);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    Log.e("VehSeekBar","onBitmapFailed");
                    mVehicleTargets.remove(this);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    Log.e("VehSeekBar","onPrepareLoad");
                    mVehicleTargets.add(this);
                }
            };
            if (mPicasso == null)
                mPicasso = Picasso.with(getContext());

            mPicasso.load(mCurrentUrl).noFade().into(target);
        }
    }

    private void loadVehicle(VehicleNear vehicleNear, Bitmap bitmap)
    {
        // A bitmap that arrives after the user has moved to another vehicle is dropped and not
        // cached, so choosing that vehicle later downloads it again.
        if (mCurrentIndex == mVehicleNears.indexOf(vehicleNear))
        {
            // Icons are brought to 74 by 74 pixels before cropping.
            if (bitmap.getHeight() != 74 || bitmap.getWidth() != 74)
                bitmap = Bitmap.createScaledBitmap(bitmap, 74, 74, true);
            Bitmap output = Bitmap.createBitmap(
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888
            );
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            // A corner radius of the whole width rounds the 74-pixel square fully, into a circle.
            final float roundPx = bitmap.getWidth();

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps the icon's pixels only where the grey circle was drawn, so everything
            // outside it stays transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            Drawable drawable = new BitmapDrawable(getResources(), output);
            mVehicleBitmap.put(vehicleNear.getVehicleType(), drawable);
            setThumbT(drawable);

        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            {
                mTouchDownX = event.getX();
                // The thumb's bounds are relative to the padded track, so the left padding is
                // taken off the touch x first: padding 40 and a touch at 100 compare 60 with the
                // bounds.
                float mDownX = Math.abs(mTouchDownX - getPaddingLeft());
                isInSideThumb = mDownX >= mThumb.getBounds().left && mDownX <= mThumb.getBounds().right;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                // A release inside the thumb that stayed within touch slop counts as a tap. It is
                // consumed here and does not reach SeekBar. A cancelled gesture is no tap.
                if (event.getActionMasked() == MotionEvent.ACTION_CANCEL || !isInSideThumb || hasMoved(event.getX()))
                {
                    break;
                }

                if (listener != null)
                    listener.onVehicleNearClicked();

                return true;
            }
        }
        // Every other event, including a drag that began on the thumb, goes to SeekBar's normal
        // handling.
        return super.onTouchEvent(event);
    }

    /**
     * Only horizontal distance counts; a release farther than the scaled touch slop from the down
     * point is a drag.
     */
    private boolean hasMoved(float move)
    {
        return Math.abs(move - mTouchDownX) > mScaledTouchSlop;
    }

    /**
     * Returns the layered thumb built in onFinishInflate, which is null before inflation.
     */
    @Override
    public Drawable getThumb()
    {
        return mThumb;
    }

    /**
     * Swaps the icon layer, then sets the offset to a third of the thumb's intrinsic width;
     * setThumb recomputes the offset from the thumb's size, so the offset must be set after it.
     */
    public void setThumbT(Drawable thumb)
    {
        mThumb.setDrawableByLayerId(R.id.normal, thumb);
        int offset = mThumb.getIntrinsicWidth() / 3;
        setThumb(mThumb);
        setThumbOffset(offset);
    }

    /**
     * The target is the node's evenly spaced progress: with max 1500 and three vehicles, index 1
     * gives 1500 * 1 / 2 = 750. The start is the progress from when the drag began unless the user
     * changed progress more than once, so a single tap on the track slides the thumb from its old
     * node instead of jumping. Nothing moves when isAnimate is false.
     */
    public void animateToNode(int index, boolean isAnimate)
    {
        int k = getMax() * index / Math.max(1, mVehicleNears.size() - 1);
        int progress = mTracking;
        if (mChanged > 1)
            progress = getProgress();
        if (isAnimate)
        {
            ValueAnimator animator = ValueAnimator.ofInt(progress, k);
            animator.setDuration(300);
            animator.setInterpolator(mInterpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    // Each step goes through setProgress, so onProgressChanged swaps the thumb
                    // icon as the thumb passes nodes.
                    setProgress((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

    }

    @Override
    public void setProgressDrawable(Drawable progressDrawable)
    {
        Drawable d = getDrawable(progressDrawable);
        super.setProgressDrawable(d);
    }

    /**
     * Rebuilds nested LayerDrawables layer by layer and copies each layer id onto the new one, so
     * SeekBar can still find its progress and background layers by id; other drawables pass
     * through unchanged.
     */
    private Drawable getDrawable(Drawable progressDrawable)
    {
        if (progressDrawable instanceof LayerDrawable)
        {
            LayerDrawable background = (LayerDrawable) progressDrawable;
            int N = background.getNumberOfLayers();
            Drawable[] outDrawables = new Drawable[N];
            for (int i = 0; i < N; i++)
            {
                outDrawables[i] = getDrawable(background.getDrawable(i));
            }
            LayerDrawable layer = new LayerDrawable(outDrawables);
            for (int i = 0; i < N; i++)
            {
                layer.setId(i, background.getId(i));
            }
            return layer;
        }
        return progressDrawable;
    }

    // Maps the progress to the nearest node index
    private int indexVehFromSeekBar(SeekBar seekBar)
    {
        int max = seekBar.getMax();
        int progress = seekBar.getProgress();
        int size = mVehicleNears.size();
        int i = 0;
        if (size > 1)
        {
            // k is half the node spacing: max 1500 and three vehicles give k = 1501 / 4 = 375, so
            // progress 0 to 374 gives 0, 375 to 1124 gives 1 and 1125 to 1500 gives 2. With fewer
            // than two vehicles the index stays 0.
            int k = (max + 1) / ((size - 1) * 2);
            i = (progress / k + 1) / 2;
        }
        return i;
    }

    @Override
    protected synchronized void onDraw(@NonNull Canvas canvas)
    {
        // With fewer than two vehicles only the plain SeekBar is drawn.
        int size = mVehicleNears.size();
        if (size > 1)
        {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int height = getHeight();

            int left = getPaddingLeft();
            // The right edge mirrors the left padding.
            int right = getWidth() - left;
            mDrawableBackground.setBounds(left, getPaddingTop(), right, height);
            mDrawableBackground.draw(canvas);

            // Node spacing across the padded width: width 600 and three vehicles give 300.
            int divider = width / (size - 1);

            float vWidth = mNode.getIntrinsicWidth() / 2f;
            // Only interior nodes get a marker, as the first and last sit at the track ends; three
            // vehicles with left padding 40 draw one marker centred at x 340.
            for (int i = 1; i < size - 1; i++)
            {
                int x = (int) (divider * i + left - vWidth);

                // Centres the marker vertically, shifted down by half the top padding.
                int y = (int) (height / 2f - mNode.getIntrinsicHeight() / 2f + getPaddingTop() / 2f);
                canvas.save();
                canvas.translate(x, y);
                mNode.draw(canvas);
                canvas.restore();
            }
        }

        // The base drawing comes last, so track and thumb paint over the background and markers.
        super.onDraw(canvas);
    }

    @Override
    public void onInitializeAccessibilityEvent(@NonNull AccessibilityEvent event)
    {
        super.onInitializeAccessibilityEvent(event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(@NonNull AccessibilityNodeInfo info)
    {
        super.onInitializeAccessibilityNodeInfo(info);
    }

    /**
     * A type that only matches a child of a listed vehicle selects that parent, and an unknown
     * type falls back to the first vehicle, so the list must not be empty. The listener is told
     * every time, with the selected top-level type, even when the index did not change.
     */
    public void setSelectedVehicle(String vehicleType)
    {
        VehicleNear vehicleNear = findVehicle(mVehicleNears, vehicleType);
        if (vehicleNear == null)
        {
            for (VehicleNear near : mVehicleNears)
            {
                if (near.getChild() != null)
                {
                    vehicleNear = findVehicle(near.getChild(), vehicleType);
                    if (vehicleNear != null)
                    {
                        vehicleNear = near;
                        break;
                    }
                }
            }
        }
        if (vehicleNear == null)
            vehicleNear = mVehicleNears.get(0);
        int index = mVehicleNears.indexOf(vehicleNear);
        if (index != mCurrentIndex)
        {
            // Set here too, as a thumb already on the node gets no progress change.
            mCurrentIndex = index;
            animateToNode(index, true);
            loadAndCacheVehicle(vehicleNear);
        }
        if (listener != null)
            listener.onVehicleNearChanged(vehicleNear.getVehicleType());
    }

    /**
     * Returns the first vehicle whose type equals the given one, or null when none does.
     */
    private VehicleNear findVehicle(List<VehicleNear> vehicleNears, final String vehicleType)
    {
        return Iterables.tryFind(vehicleNears, new Predicate<VehicleNear>()
        {
            @Override
            public boolean apply(VehicleNear vehicleNear)
            {
                return vehicleNear.getVehicleType().equals(vehicleType);
            }
        }).orNull();
    }

    /**
     * Keeps the given list itself, not a copy. With fewer than two vehicles the range collapses to
     * 0 and the bar wraps its content; otherwise it fills its parent with a range of 1500. The
     * view must already have layout params, as getLayoutParams is used without a null check. Side
     * padding depends on the vehicle count.
     */
    public void setVehicleNears(List<VehicleNear> vehicleNears)
    {
        this.mVehicleNears = vehicleNears;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (vehicleNears.size() < 2)
        {
            setMax(0);
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        else
        {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            setMax(1500);
        }
        setLayoutParams(params);
        int padding = PaddingUtil.paddingRadio(getContext(), vehicleNears.size());
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        int offset = mThumb.getIntrinsicWidth() / 3;
        setThumbOffset(offset);

        requestLayout();
        invalidate();
    }
}
