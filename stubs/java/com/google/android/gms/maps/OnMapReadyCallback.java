// Stand-in for Google Play services maps (a host program on the phone, not in this build).
// Receives the map once SupportMapFragment has made its view.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
