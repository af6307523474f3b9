// Stand-in for Google Places 2.x (not served here).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

import java.util.List;

public final class FindCurrentPlaceRequest {

    public static FindCurrentPlaceRequest newInstance(List<Place.Field> fields) {
        return new FindCurrentPlaceRequest();
    }
}
