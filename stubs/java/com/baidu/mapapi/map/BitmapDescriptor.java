// Stand-in for the Baidu map SDK (not served here): an icon for a marker (nothing is drawn).
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
}
