// Stand-in for Google Play services (a host program on the phone, not in this build).
// The stand-in's clients always connect, so no ConnectionResult is ever handed out; the type
// exists for the app's OnConnectionFailedListener.
package com.google.android.gms.common;

public final class ConnectionResult {
}
