// Stand-in for Google Play services location (a host program on the phone, not in this build).
// Receives fixes from FusedLocationProviderApi.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
