// Stand-in for Google Play services places (a host program on the phone, not in this build).
// The app passes no filter, so the stand-in's autocomplete takes none.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
