// Stand-in for Google Play services places (a host program on the phone, not in this build).
// The predictions of one autocomplete query and how the query went.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class AutocompletePredictionBuffer extends AbstractDataBuffer<AutocompletePrediction> implements Result {
    private final Status mStatus;

    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        super(predictions);
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
