// Stand-in for the Baidu map SDK (not served here).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        // The resource id is ignored and no bitmap is loaded, unlike the Baidu SDK, which decodes
        // the image.
        return new BitmapDescriptor();
    }
}
