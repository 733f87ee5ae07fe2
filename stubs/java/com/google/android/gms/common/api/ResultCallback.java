// Stand-in for Google Play services (a host program on the phone, not in this build).
// Receives a PendingResult's outcome on the main thread.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
