// Stand-in for Google Play services maps (a host program on the phone, not in this build).
// Which gestures the stand-in map view answers: it scrolls on a drag and has no pinch zoom.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mScrollGesturesEnabled = true;
    private boolean mZoomGesturesEnabled = true;

    UiSettings() {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return mScrollGesturesEnabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        mZoomGesturesEnabled = enabled;
    }
}
