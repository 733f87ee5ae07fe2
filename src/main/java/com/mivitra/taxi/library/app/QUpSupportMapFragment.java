package com.mivitra.taxi.library.app;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map fragment whose view is wrapped in a touch layer. A touch turns the caller's clicks off until
 * the finger lifts; a touch that moved the map then asks the caller for the point under the pin,
 * and dragging stays off until the caller turns it on again. A pinch zooms around the focus point.
 */
public class QUpSupportMapFragment extends SupportMapFragment {

    public interface Listener {
        void onRequest();

        void onEnableClick(boolean enable);
    }

    private Listener mListener;
    private GoogleMap mGoogleMap;
    private boolean mScrollEnable = true;
    private Point mFocus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper touchableWrapper = new TouchableWrapper(inflater.getContext());
        touchableWrapper.addView(mapView);
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                mGoogleMap.getUiSettings().setScrollGesturesEnabled(mScrollEnable);
            }
        });
        return touchableWrapper;
    }

    @Override
    public void onDestroyView() {
        mGoogleMap = null;
        super.onDestroyView();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setScrollEnable(boolean enable) {
        mScrollEnable = enable;
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setScrollGesturesEnabled(enable);
        }
    }

    /**
     * The point in the map view (the pin tip) that keeps its place on the map while zooming.
     */
    public void setFocus(Point focus) {
        mFocus = focus;
    }

    /**
     * Zooms by the given levels, then scrolls the place that was under the focus back under it.
     */
    private void zoomBy(float amount) {
        LatLng focusLatLng = mFocus != null ? mGoogleMap.getProjection().fromScreenLocation(mFocus) : null;
        mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(mGoogleMap.getCameraPosition().zoom + amount));
        if (focusLatLng != null) {
            Point moved = mGoogleMap.getProjection().toScreenLocation(focusLatLng);
            mGoogleMap.moveCamera(CameraUpdateFactory.scrollBy(moved.x - mFocus.x, moved.y - mFocus.y));
        }
    }

    private class TouchableWrapper extends FrameLayout {
        private final ScaleGestureDetector mScaleDetector;
        private LatLng mDownTarget;

        TouchableWrapper(Context context) {
            super(context);
            mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The map doubles at each zoom level, so the zoom change is log2 of the spread change.
                    zoomBy((float) (Math.log(detector.getScaleFactor()) / Math.log(2)));
                    return true;
                }
            });
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (mGoogleMap == null) {
                return super.dispatchTouchEvent(ev);
            }
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mDownTarget = mGoogleMap.getCameraPosition().target;
                if (mListener != null) mListener.onEnableClick(false);
            }
            mScaleDetector.onTouchEvent(ev);
            // The map takes the event first, so a drag has ended before the camera is compared.
            boolean handled = super.dispatchTouchEvent(ev);
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mListener != null) {
                mListener.onEnableClick(true);
                LatLng target = mGoogleMap.getCameraPosition().target;
                if (mDownTarget != null && (target.latitude != mDownTarget.latitude || target.longitude != mDownTarget.longitude)) {
                    setScrollEnable(false);
                    mListener.onRequest();
                }
            }
            return handled;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // A second finger takes the gesture from the map, so a pinch only zooms.
            return ev.getPointerCount() > 1;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }
}
