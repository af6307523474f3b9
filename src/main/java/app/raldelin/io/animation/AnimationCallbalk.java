/*
 * Callback for a finished animation, passing its path, name and id.
 */
package app.raldelin.io.animation;

//动画回调

public interface AnimationCallbalk {
    void onCallBalk(String path, String name, String id);
}
