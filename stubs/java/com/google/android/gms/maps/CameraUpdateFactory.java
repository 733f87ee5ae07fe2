// Stand-in for Google Play services maps (a host program on the phone, not in this build).
// Makes the camera moves the app uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, float density) {
                return CameraPosition.fromLatLngZoom(latLng, zoom);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, float density) {
                return CameraPosition.fromLatLngZoom(camera.target, zoom);
            }
        };
    }

    /** Moves the view's centre by the given pixels (positive x east, positive y south). */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, float density) {
                LatLng target = new Projection(camera, 0, 0, density).fromOffset(xPixel, yPixel);
                return CameraPosition.fromLatLngZoom(target, camera.zoom);
            }
        };
    }
}
