// Stand-in for Google Play services maps (a host program on the phone, not in this build).
// A map that draws nothing: it keeps the camera (target, zoom) and the markers, maps screen
// points to coordinates through Projection, and scrolls when its view is dragged.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final View mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private boolean mMyLocationEnabled;
    private OnMapLoadedCallback mMapLoadedCallback;

    private final View.OnLayoutChangeListener mLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            v.removeOnLayoutChangeListener(this);
            postMapLoaded();
        }
    };

    GoogleMap(View view) {
        mView = view;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(mCamera, density()));
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight(), density());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /** The newest fix the device's GPS or network provider holds, while the layer is on. */
    public Location getMyLocation() {
        if (!mMyLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) mView.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** The callback runs once, as soon as the map's view has been laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mMapLoadedCallback = callback;
        mView.removeOnLayoutChangeListener(mLayoutListener);
        if (mView.isLaidOut()) {
            postMapLoaded();
        } else {
            mView.addOnLayoutChangeListener(mLayoutListener);
        }
    }

    /** A drag of the view by dx, dy pixels moves the camera the other way. */
    void drag(float dx, float dy) {
        if (mUiSettings.isScrollGesturesEnabled()) {
            setCamera(CameraUpdateFactory.scrollBy(-dx, -dy).apply(mCamera, density()));
        }
    }

    private void setCamera(CameraPosition camera) {
        mCamera = CameraPosition.fromLatLngZoom(camera.target,
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, camera.zoom)));
    }

    private void postMapLoaded() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback callback = mMapLoadedCallback;
                mMapLoadedCallback = null;
                if (callback != null) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    private float density() {
        return mView.getResources().getDisplayMetrics().density;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
