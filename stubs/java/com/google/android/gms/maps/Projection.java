// Stand-in for Google Play services maps (a host program on the phone, not in this build).
// Web-Mercator mapping between the map view's pixels and coordinates: the camera target sits at
// the view's centre and the world is 256 dp wide at zoom 0, doubling at each zoom level.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double mWorldSize;
    private final double mCenterX;
    private final double mCenterY;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height, float density) {
        mWorldSize = 256 * density * Math.pow(2, camera.zoom);
        mCenterX = worldX(camera.target);
        mCenterY = worldY(camera.target);
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location) - mCenterX;
        // the nearest copy of the world, as the map repeats sideways
        dx -= mWorldSize * Math.round(dx / mWorldSize);
        double dy = worldY(location) - mCenterY;
        return new Point((int) Math.round(mWidth / 2.0 + dx), (int) Math.round(mHeight / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromOffset(point.x - mWidth / 2.0, point.y - mHeight / 2.0);
    }

    /** The coordinates dx, dy pixels away from the view's centre. */
    LatLng fromOffset(double dx, double dy) {
        double x = (mCenterX + dx) / mWorldSize;
        double y = Math.max(0, Math.min(1, (mCenterY + dy) / mWorldSize));
        double latitude = 90 - 360 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
        return new LatLng(latitude, x * 360 - 180);
    }

    private double worldX(LatLng location) {
        return (location.longitude + 180) / 360 * mWorldSize;
    }

    private double worldY(LatLng location) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(location.latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mWorldSize;
    }
}
