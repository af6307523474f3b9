/*
 * Drives the android.hardware.Camera API for code scanning. openDriver opens the back camera,
 * picks a preview size and sets portrait orientation; startPreview, then one-shot frame and focus
 * requests, then closeDriver must follow in that order. Frames and focus results return to the
 * caller as Handler messages, at most one per request. Scan rectangles in screen and preview
 * coordinates are computed lazily and cached until the camera closes, and buildLuminanceSource
 * crops each frame to the preview rectangle for ZXing.
 */
package app.raldelin.io.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 扫码用的相机: 竖屏预览, 取预览帧交给解码线程, 控制自动对焦与闪光灯
 * 先 init, 再用 get() 取同一个实例
 */
public final class CameraManager {
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
    /**
     * Holds the only instance; get() returns null until init has run.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    /**
     * Measured once at construction, so a later rotation or size change is not picked up.
     */
    private Point screenResolution;
    /**
     * Set by openDriver; the preview-rectangle methods read it and need an open camera first.
     */
    private Point cameraResolution;
    private Rect framingRect;
    private Rect framingRectInPreview;
    /**
     * Tracks the preview state so repeated start and stop calls do nothing.
     */
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    public static void init(Context context) {
        if (cameraManager == null) {
            // The application context avoids keeping an Activity alive through this static.
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // A second open while a camera is held does nothing and keeps the existing camera and
        // surface.
        if (camera != null) {
            return;
        }
        // Camera.open() opens the first back-facing camera and returns null when there is none,
        // which is turned into an IOException here.
        camera = Camera.open();
        if (camera == null) {
            throw new IOException("no back camera");
        }
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        cameraResolution = findPreviewSize(parameters);
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
        // 相机输出是横向的, 竖屏显示要转 90 度
        camera.setDisplayOrientation(90);
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            // The rectangles depend on the preview size, so they are rebuilt after the next open.
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Removing the callback and clearing both handlers means late frame or focus callbacks
            // send nothing.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /**
     * 取下一帧预览, 以 message(arg1 宽, arg2 高, obj 数据)发给 handler
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (previewHandler != null) {
                        previewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                        // The handler is cleared after one message, so each requestPreviewFrame
                        // yields at most one frame.
                        previewHandler = null;
                    }
                }
            });
        }
    }

    /**
     * 对焦一次, 隔一会儿以 message 通知 handler 再次对焦
     */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (autoFocusHandler != null) {
                            // The message reaches the handler after 1500 ms, and the caller then
                            // requests focus again, which gives a refocus loop; clearing the
                            // handler keeps it to one message per request.
                            autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage), AUTO_FOCUS_INTERVAL_MS);
                            autoFocusHandler = null;
                        }
                    }
                });
            } catch (RuntimeException e) {
                // 不支持自动对焦的相机
            }
        }
    }

    public void changeLight(boolean open) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Torch keeps the light on continuously; the other settings are kept because the current
        // parameters are changed and written back.
        parameters.setFlashMode(open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /**
     * 屏幕上的扫描框: 居中略偏上的正方形, 边长为屏宽的 5/8
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            // On a 1080x1920 screen: side 675, left 202, top (1920-675)/3 = 415, giving (202, 415,
            // 877, 1090); dividing the leftover height by 3 puts the box above centre.
            int side = screenResolution.x * 5 / 8;
            int left = (screenResolution.x - side) / 2;
            int top = (screenResolution.y - side) / 3;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * 扫描框在旋转成竖向后的预览帧中的位置
     */
    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect rect = new Rect(getFramingRect());
            // Screen x maps onto preview y and screen y onto preview x because the preview is
            // rotated; with a 1280x720 preview and the screen above, left 202 becomes 134, right
            // 584, top 276 and bottom 726.
            rect.left = rect.left * cameraResolution.y / screenResolution.x;
            rect.right = rect.right * cameraResolution.y / screenResolution.x;
            rect.top = rect.top * cameraResolution.x / screenResolution.y;
            rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * 取扫描框内的亮度数据; data 已转成竖向(宽 width, 高 height)
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        // Width and height are clamped so the crop never runs past the frame edge.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                Math.min(rect.width(), width - rect.left), Math.min(rect.height(), height - rect.top), false);
    }

    /**
     * 与屏幕(横过来看)宽高比最接近、像素数最多不超过屏幕的预览尺寸
     */
    private Point findPreviewSize(Camera.Parameters parameters) {
        int screenLong = Math.max(screenResolution.x, screenResolution.y);
        int screenShort = Math.min(screenResolution.x, screenResolution.y);
        float screenRatio = (float) screenLong / screenShort;
        // Starts from the camera's current size, which is kept only if every supported size has
        // more pixels than the screen.
        Camera.Size best = parameters.getPreviewSize();
        // The maximum starting difference makes the first size that fits always replace the
        // default.
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Sizes with more pixels than the screen are skipped; an equal count is allowed.
            if (size.width * size.height > screenLong * screenShort) {
                continue;
            }
            float diff = Math.abs((float) size.width / size.height - screenRatio);
            // Ratios within 0.01 count as a tie and the larger size wins; on a 1080x1920 screen
            // (ratio 1.778), 1920x1080 and 1280x720 tie and 1920x1080 is chosen, while 640x480
            // (ratio 1.333) loses.
            if (diff < bestDiff - 0.01f || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return new Point(best.width, best.height);
    }
}
