/*
 * Hands out one Gson created at class load; Gson is thread-safe, so callers share it.
 */
package app.raldelin.io.utils;

import com.google.gson.Gson;

/**
 * 全局共用的 Gson
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
