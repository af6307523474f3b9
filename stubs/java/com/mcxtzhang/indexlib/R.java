// Stand-in for SuspensionIndexBar's R (not served here): its IndexBar styleable, declared in the app's
// res/values/attrs_indexbar.xml, so the array holds the app's real attr ids.
package com.mcxtzhang.indexlib;

public final class R {
    public static final class styleable {
        public static final int[] IndexBar = app.raldelin.io.R.styleable.IndexBar;
    }
}
