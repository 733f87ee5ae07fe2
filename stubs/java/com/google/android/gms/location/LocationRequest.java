// Stand-in for Google Play services location (a host program on the phone, not in this build).
// How often and after how much movement fixes are wanted. The stand-in takes fixes from the GPS
// and network providers whatever the priority.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long mInterval = 3600000;
    private long mFastestInterval = 600000;
    private float mSmallestDisplacement;
    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        mSmallestDisplacement = meters;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    /** The shortest time between fixes: the fastest interval, when it is below the interval. */
    long getMinTime() {
        return Math.min(mInterval, mFastestInterval);
    }

    float getSmallestDisplacement() {
        return mSmallestDisplacement;
    }
}
