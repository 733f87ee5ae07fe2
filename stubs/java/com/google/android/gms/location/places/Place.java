// Stand-in for Google Play services places (a host program on the phone, not in this build).
// A place's details from the map web service. Type strings map to Google's int constants; the
// only one the app's domain needs is the airport, every other type is TYPE_OTHER.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_AIRPORT = 2;

    private final String mId;
    private final String mName;
    private final LatLng mLatLng;

    Place(String id, String name, LatLng latLng) {
        mId = id;
        mName = name;
        mLatLng = latLng;
    }

    static int type(String type) {
        return "airport".equals(type) ? TYPE_AIRPORT : TYPE_OTHER;
    }

    public String getId() {
        return mId;
    }

    public CharSequence getName() {
        return mName;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }
}
