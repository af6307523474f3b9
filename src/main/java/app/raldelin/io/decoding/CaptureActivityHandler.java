/*
 * Runs barcode scanning between the main thread and a private decode thread. The constructor
 * builds the decode hints, starts the thread and the camera preview, and requests the first frame.
 * Frames reach the decode thread as DECODE. It answers on the main looper with DECODE_SUCCEEDED,
 * which passes the result and a thumbnail to the activity, or with DECODE_FAILED, which requests
 * the next frame. A three-value state stops auto-focus repeats after a result or a quit, and
 * quitSynchronously must be called to stop the camera and end the thread.
 */
package app.raldelin.io.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.raldelin.io.camera.CameraManager;
import app.raldelin.io.ui.main.CaptureActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 扫码流程: 预览帧交给解码线程, 识别失败再取下一帧, 识别成功交给 CaptureActivity.handleDecode
 */
public final class CaptureActivityHandler extends Handler {
    /**
     * Message codes shared by both handlers; they are compared only against each other, so they
     * must stay distinct.
     */
    private static final int AUTO_FOCUS = 1;
    private static final int DECODE = 2;
    private static final int DECODE_SUCCEEDED = 3;
    private static final int DECODE_FAILED = 4;
    private static final int QUIT = 5;

    /**
     * PREVIEW while frames are being decoded; SUCCESS after a result, and also at start-up so that
     * restartPreviewAndDecode will act; DONE after quitSynchronously.
     */
    private enum State {PREVIEW, SUCCESS, DONE}

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    private State state;

    /**
     * @param decodeFormats 为 null 时识别二维码和常见条码
     */
    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet, Boolean isPayMoney) {
        // Binds to the main looper, so the decode thread's replies, and the activity calls they
        // trigger, run on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // A null or empty list falls back to four formats. The empty check also matters because
        // EnumSet.copyOf throws IllegalArgumentException on an empty plain collection.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.CODE_128)
                : EnumSet.copyOf(decodeFormats));
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        decodeThread = new DecodeThread(hints);
        decodeThread.start();
        // Must be SUCCESS before the call below, because restartPreviewAndDecode does nothing in
        // any other state.
        state = State.SUCCESS;
        // The preview has to be running before a preview frame can be requested.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // Focus is re-requested only while PREVIEW, so the auto-focus cycle ends by itself
                // once a code is found or scanning is quit.
                if (state == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                state = State.SUCCESS;
                // The bitmap is read under the same key that decode() used when it put the
                // thumbnail into the message data.
                activity.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable("barcode_bitmap"));
                break;
            case DECODE_FAILED:
                // Each failure requests exactly one new frame, so at most one frame is being
                // decoded at a time.
                state = State.PREVIEW;
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
        }
    }

    public void quitSynchronously() {
        // DONE is set first so that an AUTO_FOCUS arriving during shutdown does not request focus
        // again.
        state = State.DONE;
        CameraManager.get().stopPreview();
        decodeThread.getHandler().obtainMessage(QUIT).sendToTarget();
        try {
            // Waits at most 500 ms for the looper to quit; an interrupt simply ends the wait.
            decodeThread.join(500L);
        } catch (InterruptedException ignored) {
        }
        // Drops replies the decode thread posted before it stopped, so the activity is not handed
        // a result or a new frame request after quitting.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(AUTO_FOCUS);
    }

    private void restartPreviewAndDecode() {
        // Acts only from SUCCESS, and only once per call, because the state moves straight to
        // PREVIEW.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }

    /**
     * 解码线程
     */
    private final class DecodeThread extends Thread {
        private final MultiFormatReader reader = new MultiFormatReader();
        /**
         * Opens when run() has created the handler, so getHandler cannot hand out the handler
         * before it exists.
         */
        private final CountDownLatch handlerReady = new CountDownLatch(1);
        private Handler handler;

        DecodeThread(Map<DecodeHintType, Object> hints) {
            reader.setHints(hints);
        }

        Handler getHandler() {
            try {
                // If the wait is interrupted, this can return null when the handler has not been
                // created yet.
                handlerReady.await();
            } catch (InterruptedException ignored) {
            }
            return handler;
        }

        @Override
        public void run() {
            Looper.prepare();
            // Created after Looper.prepare, so the handler is bound to this thread's looper and
            // decode runs off the UI thread.
            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == DECODE) {
                        decode((byte[]) message.obj, message.arg1, message.arg2);
                    } else if (message.what == QUIT) {
                        // Quitting makes Looper.loop return, which ends run() and the thread.
                        Looper.myLooper().quit();
                    }
                }
            };
            handlerReady.countDown();
            Looper.loop();
        }

        /**
         * 预览帧是横向的, 先转成竖向再识别扫描框内的部分
         */
        private void decode(byte[] data, int width, int height) {
            // Rotates the width×height luminance plane 90° clockwise into a height-wide image:
            // source (x,y) lands at row x, column height−y−1. For example, with width 4 and height
            // 2, pixel (0,0) goes to index 0*2+2−0−1 = 1. Only the first width*height bytes are
            // written; the rest of the buffer stays zero.
            byte[] rotated = new byte[data.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            Result result = null;
            // Width and height are swapped because the rotated image is height pixels wide and
            // width pixels tall.
            PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotated, height, width);
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException ignored) {
            } finally {
                // Resets in finally, so the reader carries no state into the next frame whether
                // decoding succeeded or threw.
                reader.reset();
            }
            if (result != null) {
                Message message = Message.obtain(CaptureActivityHandler.this, DECODE_SUCCEEDED, result);
                // The thumbnail comes from the same cropped source that was decoded, and it
                // travels with the result to the main thread.
                int[] pixels = source.renderThumbnail();
                Bitmap bitmap = Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
                message.getData().putParcelable("barcode_bitmap", bitmap);
                message.sendToTarget();
            } else {
                Message.obtain(CaptureActivityHandler.this, DECODE_FAILED).sendToTarget();
            }
        }
    }
}
