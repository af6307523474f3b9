/*
 * Media helpers that re-encode a video at a lower bitrate with VideoProcessor, write a bitmap to
 * disk as JPEG and make a scaled video thumbnail. compressVideo reads the source's size and
 * bitrate with MediaMetadataRetriever. It writes a timestamped MP4 into the "video" folder under
 * AnimationMyStickers.BASE_PATH.
 */
package app.raldelin.io.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.util.Log;

import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.mine.AnimationMyStickers;

import com.hw.videoprocessor.VideoProcessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaUtils {
    private static final int DEFAULT_VIDEO_BITRATE = 2000000;

    /**
     * Returns the input path unchanged for bitrates under 3,000,000, the new file's path on
     * success, and an empty string on any failure, so callers must check for "".
     */
    public static String compressVideo(String videoFilePath) {
        File videoDirectory = new File(AnimationMyStickers.BASE_PATH + "video" + File.separator);
        if (!videoDirectory.exists()) {
            videoDirectory.mkdirs();
        }
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoFilePath);
            // parseInt throws if a metadata key is missing; that lands in the catch and the method
            // returns "".
            int input_w = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int input_h = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int input_bitrate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            if (input_bitrate < 3000000) {
                return videoFilePath;
            }
            int output_bitrate = input_bitrate;
            // Halves at least once, then keeps halving until the rate is at or below 2,000,000.
            // For example, 9,000,000 → 4,500,000 → 2,250,000 → 1,125,000, and 3,000,000 gives
            // 1,500,000.
            do {
                output_bitrate /= 2;
            } while (output_bitrate > DEFAULT_VIDEO_BITRATE);
            // The timestamp has one-second resolution, so two compressions in the same second
            // would target the same file name.
            File fileThumb = new File(videoDirectory, "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
            // The output keeps the source width and height; only the bitrate drops.
            VideoProcessor.processor(BMapApiApp.getInstance())
                    .input(videoFilePath)
                    .output(fileThumb.getAbsolutePath())
                    .outWidth(input_w).outHeight(input_h)
                    .bitrate(output_bitrate)
                    .process();
            Log.e("Videopath",":压缩路径:"+fileThumb.getAbsolutePath());
            return fileThumb.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("video", "视频压缩:" + e.getMessage());
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }


    /**
     * Writes the bitmap as JPEG at quality 100 to the given path. A null bitmap is ignored, and
     * I/O exceptions are only printed.
     */
    public static void saveMyBitmap(String bitName, Bitmap mBitmap) {
        if (mBitmap == null) {
            return;
        }
        File f = new File(bitName);
        try {
            f.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                           int kind) {
        Bitmap bitmap = null;
        // kind is passed straight to ThumbnailUtils, for example MINI_KIND or MICRO_KIND. A null
        // result means no frame could be extracted.
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }
        System.out.println("w" + bitmap.getWidth());
        System.out.println("h" + bitmap.getHeight());
        // Scales and centre-crops to exactly width by height. OPTIONS_RECYCLE_INPUT recycles the
        // intermediate thumbnail.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
}
