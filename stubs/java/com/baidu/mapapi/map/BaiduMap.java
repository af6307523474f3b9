// Stand-in for the Baidu map SDK (not served here; its renderer is native): the map's centre (changed at once,
// animated or not) and the touch listener; zoom, the own position and markers draw nothing, so none is kept.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final MapView view;
    private LatLng target = new LatLng(0, 0);
    OnMapTouchListener touchListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, new Point(view.getWidth() / 2, view.getHeight() / 2));
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void addOverlay(MarkerOptions options) {
    }

    public void clear() {
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }
}
