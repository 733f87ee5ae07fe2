// Stand-in for Google Play services places (a host program on the phone, not in this build).
// One row of an autocomplete answer from the map web service.
package com.google.android.gms.location.places;

import java.util.List;

public final class AutocompletePrediction {
    private final String mPlaceId;
    private final String mDescription;
    private final List<Integer> mPlaceTypes;

    AutocompletePrediction(String placeId, String description, List<Integer> placeTypes) {
        mPlaceId = placeId;
        mDescription = description;
        mPlaceTypes = placeTypes;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<Integer> getPlaceTypes() {
        return mPlaceTypes;
    }
}
