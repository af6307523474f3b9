// Stand-in for Google Places 2.x (not served here).
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    GEOCODE
}
