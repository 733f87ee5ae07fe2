/*
 * Wraps one map Marker and drives its look: setUrl loads an icon bitmap with Picasso and puts it
 * on the marker, and animate turns the marker toward a new point and then slides it there.
 * getObjectAnimator supplies the turn for both animate and rotation, starting from the marker's
 * current rotation. Only one animate sequence is tracked at a time, in mAnimatorSet, while
 * rotation starts its own set that is not kept.
 */
package com.mivitra.taxi.client.core.model.vehicle;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.mivitra.taxi.library.util.Log;
import com.mivitra.taxi.library.util.MathUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

public class VehicleMarker {
    private String[] info;
    private Marker marker;
    private String mUrl;
    private AnimatorSet mAnimatorSet;
    // point to prevent GC the targets
    Set<Target> targets = new HashSet<>();


    public VehicleMarker(Marker marker) {
        this.marker = marker;
    }

    public VehicleMarker(String[] info, Marker marker) {
        this.info = info;
        this.marker = marker;
    }

    /**
     * Skips an empty URL and one equal to the last accepted one, so repeating a URL loads nothing.
     * mUrl is set before the load finishes, so a failed load is not retried for the same URL.
     */
    public synchronized void setUrl(String url, Picasso mPicasso) {
        if (!TextUtils.isEmpty(url) && !url.equals(mUrl)) {
            mUrl = url;
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The callback removes itself from targets on success or failure, so the set
                    // only holds loads still in flight.
                    makeFinalIcon(bitmap);
                    targets.remove(this);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    targets.remove(this);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    targets.add(this);
                }
            };
            mPicasso.load(url)
                    .noFade()
                    .into(target);
        }
    }

    /**
     * Any exception from building or setting the icon is swallowed and the marker keeps its
     * previous icon.
     */
    private synchronized void makeFinalIcon(Bitmap bitmap) {
        try {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            marker.setIcon(icon);
        } catch (Exception e) {
        }
    }

    public String[] getInfo() {
        return info;
    }

    public Marker getMarker() {
        return marker;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the first two info strings; info on this marker must be non-null with at least
        // two entries, else the call throws.
        return o instanceof VehicleMarker &&
        info[0].equals(((VehicleMarker)o).getInfo()[0]) &&
        info[1].equals(((VehicleMarker)o).getInfo()[1]);
    }

    public void animate(JsonArray location) {
        // The JSON array is read as [longitude, latitude]: index 1 becomes latitude and index 0
        // longitude.
        LatLng endLatLng = new LatLng(location.get(1).getAsDouble(), location.get(0).getAsDouble());
        animate(endLatLng);
    }

    public void animate(LatLng toGps) {
        LatLng foLatLng = this.marker.getPosition();
        Location sLoc = new Location("GPS");
        sLoc.setLatitude(foLatLng.latitude);
        sLoc.setLongitude(foLatLng.longitude);

        Location tLoc = new Location("GPS");
        tLoc.setLatitude(toGps.latitude);
        tLoc.setLongitude(toGps.longitude);
        ObjectAnimator rotation = getObjectAnimator(sLoc, tLoc);
        // A null rotation means the target equals the current position, and then nothing is
        // animated: the marker neither turns nor moves.
        if (rotation != null) {
            TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
                @Override
                public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                    return linear(fraction, startValue, endValue);
                }
            };
            // Given only an end value, the animator reads its start from the marker's current
            // position when it starts.
            ObjectAnimator location = ObjectAnimator.ofObject(this.marker, "position", typeEvaluator, toGps);
            AnimatorSet localAnimatorSet = new AnimatorSet();
            // The duration applies to each child, and before() runs them in sequence: one second
            // of turning, then one second of moving.
            localAnimatorSet.setDuration(1000);
            localAnimatorSet.setInterpolator(new LinearInterpolator());
            localAnimatorSet.play(rotation).before(location);

            // Cancelling the previous set first keeps two sequences from driving the same marker
            // at once.
            if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                Log.e("sss", "onUpdateLocation12 mAnimatorSet != null && mAnimatorSet.isRunning()");
                mAnimatorSet.cancel();
            }
            mAnimatorSet = localAnimatorSet;
            mAnimatorSet.start();
        }
    }

    @Nullable
    private ObjectAnimator getObjectAnimator(Location sLoc, Location tLoc) {
        ObjectAnimator rotation = null;
        if (!(sLoc.getLatitude() == tLoc.getLatitude() &&
                sLoc.getLongitude() == tLoc.getLongitude())) {
            float degrees = sLoc.bearingTo(tLoc);
            float s = MathUtils.degreesToRadians(this.marker.getRotation());
            float e = MathUtils.degreesToRadians(degrees);
            s = MathUtils.normalizeRadians(s);
            e = MathUtils.normalizeRadians(e);
            // Shifts one angle by a full turn when the two are more than half a turn apart, so the
            // marker turns the short way: with s at 10 degrees and e at 350 degrees, e becomes -10
            // and the marker turns 20 degrees back rather than 340 forward.
            if (e > s && e - s > Math.PI) {
                e -= 2D * Math.PI;
            } else if(e < s && s - e > Math.PI) {
                s -= 2D * Math.PI;
            }
            s = MathUtils.radiansToDegrees(s);
            e = MathUtils.radiansToDegrees(e);
            rotation = ObjectAnimator.ofFloat(this.marker, "rotation", s, e);
        }
        return rotation;
    }

    /**
     * Turns the marker at once (duration 0) to the bearing from fLocation to tLocation, both read
     * as [longitude, latitude]; the start angle is the marker's current rotation, and the marker
     * is not moved.
     */
    public void rotation(JsonArray fLocation, JsonArray tLocation) {
        LatLng foLatLng = new LatLng(fLocation.get(1).getAsDouble(), fLocation.get(0).getAsDouble());
        LatLng toLatLng = new LatLng(tLocation.get(1).getAsDouble(), tLocation.get(0).getAsDouble());

        Location sLoc = new Location("GPS");
        sLoc.setLatitude(foLatLng.latitude);
        sLoc.setLongitude(foLatLng.longitude);

        Location tLoc = new Location("GPS");
        tLoc.setLatitude(toLatLng.latitude);
        tLoc.setLongitude(toLatLng.longitude);

        ObjectAnimator rotation = getObjectAnimator(sLoc, tLoc);
        if (rotation != null) {
            AnimatorSet localAnimatorSet = new AnimatorSet();
            localAnimatorSet.setDuration(0);
            localAnimatorSet.setInterpolator(new LinearInterpolator());
            localAnimatorSet.play(rotation);
            localAnimatorSet.start();
        }
    }

    /**
     * Straight-line blend of each coordinate: fraction 0.5 between (10, 20) and (12, 24) gives
     * (11, 22).
     */
    LatLng linear(float fraction, LatLng startValue, LatLng endValue) {
        return new LatLng(startValue.latitude +
                (endValue.latitude - startValue.latitude) * fraction,
                startValue.longitude +
                        (endValue.longitude - startValue.longitude) * fraction);
    }
}
