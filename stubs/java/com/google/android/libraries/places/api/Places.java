// Stand-in for Google Places 2.x (only 6.x is served, with another API; Places is a network service): the client
// answers every look-up with empty results.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    /**
     * The key is ignored, and createClient works even without this call; the library throws
     * IllegalStateException then.
     */
    public static void initialize(Context context, String apiKey) {
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient();
    }
}
