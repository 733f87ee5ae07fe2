// Stand-in for Google Play services maps (a host program on the phone, not in this build).
// A support Fragment whose view is a plain View that draws no tiles; dragging it scrolls the
// GoogleMap stand-in, which is handed out through getMapAsync once the view exists.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        mMap = new GoogleMap(view);
        view.mMap = mMap;
        for (OnMapReadyCallback callback : mPending) {
            postMapReady(callback);
        }
        mPending.clear();
        return view;
    }

    @Override
    public void onDestroyView() {
        mMap = null;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap == null) {
            mPending.add(callback);
        } else {
            postMapReady(callback);
        }
    }

    private void postMapReady(final OnMapReadyCallback callback) {
        final GoogleMap map = mMap;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    private static final class MapView extends View {
        GoogleMap mMap;
        private float mLastX;
        private float mLastY;

        MapView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();
                    mLastY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Only the first pointer's movement scrolls the map; further pointers and
                    // pinch or rotate gestures, which the real map view answers, are not handled.
                    mMap.drag(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }
    }
}
