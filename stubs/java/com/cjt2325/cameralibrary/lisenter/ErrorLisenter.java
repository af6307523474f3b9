// Stand-in for CameraView (not served here).
package com.cjt2325.cameralibrary.lisenter;

public interface ErrorLisenter {
    void onError();

    void AudioPermissionError();
}
