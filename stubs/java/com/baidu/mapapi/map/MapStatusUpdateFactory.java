// Stand-in for the Baidu map SDK (not served here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {
    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng);
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        // The zoom level is dropped here; setMapStatus skips an update whose target is null, while
        // the Baidu map zooms.
        return new MapStatusUpdate(null);
    }
}
