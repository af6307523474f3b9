// Stand-in for Google Places 2.x (not served here): a place near the device (none is ever made here).
package com.google.android.libraries.places.api.model;

public final class PlaceLikelihood {
    private Place place;

    public Place getPlace() {
        return place;
    }
}
