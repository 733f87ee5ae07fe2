// Stand-in for Google Play services places (a host program on the phone, not in this build).
// The places of one details query and how the query went.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class PlaceBuffer extends AbstractDataBuffer<Place> implements Result {
    private final Status mStatus;

    PlaceBuffer(Status status, List<Place> places) {
        super(places);
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
