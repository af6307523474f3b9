/*
 * Helpers for the local web server: a MIME lookup by file extension, and a whole-file read from
 * the app's assets.
 */
package app.raldelin.io.utils.localserver;

import android.content.res.AssetManager;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;
import okio.BufferedSource;
import okio.Okio;

/**
 * 本地网页服务用到的工具
 */
public class Utils {

    /**
     * 按扩展名给出 MIME 类型 (NanoHTTPD 的对照表)
     */
    public static String detectMimeType(String path) {
        return NanoHTTPD.getMimeTypeForFile(path);
    }

    /**
     * 读取 assets 中的文件
     */
    public static byte[] loadContent(String path, AssetManager assets) throws IOException {
        // Reads the whole asset into memory. A missing path throws IOException from open, and
        // try-with-resources closes the stream on every path.
        try (BufferedSource in = Okio.buffer(Okio.source(assets.open(path)))) {
            return in.readByteArray();
        }
    }
}
