// Stand-in for the Baidu map SDK (not served here; its renderer is native): nothing to initialise.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
