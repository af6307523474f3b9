// Stand-in for the Baidu location SDK (not served here; there is no location fix to take): the position comes from
// the SharedPreferences file "baidu_location": keys "latitude" and "longitude" (decimal strings), and optional
// "city", "province", "country". start() reports it once, on the main thread, to every registered listener; with
// no latitude/longitude set it reports a failure (locType 67, TypeOffLineLocationFail).
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String PREFS = "baidu_location";

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * The option is ignored here; the Baidu client applies it, and a scan span of 1000 ms or more
     * makes it report again at that interval.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = read();
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation read() {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        BDLocation location = new BDLocation();
        try {
            location.latitude = Double.parseDouble(sp.getString("latitude", null));
            location.longitude = Double.parseDouble(sp.getString("longitude", null));
            location.locType = BDLocation.TypeNetWorkLocation;
            location.radius = 30f;
            location.city = sp.getString("city", null);
            location.province = sp.getString("province", null);
            location.country = sp.getString("country", null);
        } catch (NullPointerException | NumberFormatException e) {
            location.locType = BDLocation.TypeOffLineLocationFail;
        }
        return location;
    }
}
