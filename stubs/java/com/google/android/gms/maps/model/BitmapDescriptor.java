// Stand-in for Google Play services maps (a host program on the phone, not in this build).
// A marker image: a drawable resource id or a bitmap.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final Object mImage;

    BitmapDescriptor(Object image) {
        mImage = image;
    }
}
