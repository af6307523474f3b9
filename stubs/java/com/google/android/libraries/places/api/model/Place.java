// Stand-in for Google Places 2.x (not served here): a place with the fields the code asks for.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    public enum Field {NAME, ADDRESS, LAT_LNG}

    private String name, address;
    private LatLng latLng;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
