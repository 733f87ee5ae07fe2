// Stand-in for Google Play services maps (a host program on the phone, not in this build).
// A marker kept by the stand-in map: position, icon, anchor and rotation (the map draws none).
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> mMap;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1f;
    private float mRotation;

    /** Made by GoogleMap.addMarker; map is the map's marker list. */
    public Marker(Collection<Marker> map, MarkerOptions options) {
        mMap = map;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public float getRotation() {
        return mRotation;
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void setAnchor(float anchorU, float anchorV) {
        mAnchorU = anchorU;
        mAnchorV = anchorV;
    }

    public void remove() {
        mMap.remove(this);
    }
}
