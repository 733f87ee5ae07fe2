package com.mivitra.taxi.client.core.map;

import java.util.List;

/**
 * One place suggestion: its place id, the text shown, and the place types.
 */
public class PlaceAutocomplete {

    public CharSequence placeId;
    public CharSequence description;
    public List<Integer> placeTypes;

    public PlaceAutocomplete(CharSequence placeId, CharSequence description, List<Integer> placeTypes) {
        this.placeId = placeId;
        this.description = description;
        this.placeTypes = placeTypes;
    }

    @Override
    public String toString() {
        return description.toString();
    }
}
