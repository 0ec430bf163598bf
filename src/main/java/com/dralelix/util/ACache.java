package com.dralelix.util;

import android.content.Context;

import com.dralelix.debug.Console;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file cache in the app's cache dir: one file a key.
 */
public class ACache {
    private static final String CACHE_DIR = "ACache";
    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        dir.mkdirs();
        return new ACache(dir);
    }

    public synchronized void put(String key, JSONObject value) {
        try (FileOutputStream out = new FileOutputStream(new File(mDir, key))) {
            out.write(value.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Console.logE("ACache put " + key + " fail: " + e.getMessage());
        }
    }

    /**
     * @return the cached object, or null when the key has none or its text is not JSON
     */
    public synchronized JSONObject getAsJSONObject(String key) {
        File file = new File(mDir, key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                data.write(buffer, 0, n);
            }
            return new JSONObject(data.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Console.logE("ACache get " + key + " fail: " + e.getMessage());
            return null;
        }
    }
}
