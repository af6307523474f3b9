// Stand-in for Google Places 2.x (not served here).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public final class FetchPlaceResponse {
    private Place place;

    public Place getPlace() {
        return place;
    }
}
