// Stand-in for Google Play services (a host program on the phone, not in this build).
// The outcome of a PendingResult.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
