// Stand-in for Google Play services (a host program on the phone, not in this build).
// Names a service a GoogleApiClient is built with; every service is always there.
package com.google.android.gms.common.api;

public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
