// Stand-in for Google Places 2.x (not served here): a place near the device, with how likely the device is there.
package com.google.android.libraries.places.api.model;

public final class PlaceLikelihood {
    private final Place place;
    private final double likelihood;

    PlaceLikelihood(Place place, double likelihood) {
        this.place = place;
        this.likelihood = likelihood;
    }

    public Place getPlace() {
        return place;
    }
}
