// Stand-in for ACache (not served here): a key/value store with one file per key, under <cache dir>/<cache name>/.
package org.afinal.simplecache;

import android.content.Context;

import org.json.JSONArray;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return get(context, "ACache");
    }

    public static ACache get(Context context, String cacheName) {
        return new ACache(new File(context.getCacheDir(), cacheName));
    }

    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }

    /**
     * Files here never expire and are never evicted, unlike ACache, which drops its least recently
     * used files past its size and count limits and can store a value with a lifetime.
     */
    public synchronized void put(String key, String value) {
        dir.mkdirs();
        try (BufferedSink out = Okio.buffer(Okio.sink(file(key)))) {
            out.writeUtf8(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Stored as its text, "true" or "false". */
    public void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    /** The stored text, or null when the key was never stored. */
    public synchronized String getAsString(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (BufferedSource in = Okio.buffer(Okio.source(f))) {
            return in.readUtf8();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The stored text parsed as a JSON array, or null when missing or not an array. */
    public JSONArray getAsJSONArray(String key) {
        String s = getAsString(key);
        try {
            return s == null ? null : new JSONArray(s);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
