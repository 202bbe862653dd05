// Stand-in for AppGallery Connect's ServicesConfig (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The values of the app's agconnect-services.json asset. A path such as "client/app_id" walks the
 * JSON objects; a missing file or key gives null.
 */
public class ServicesConfig {
    private static final String FILE_NAME = "agconnect-services.json";

    private final JSONObject root;

    protected ServicesConfig(Context context) {
        root = read(context);
    }

    public static ServicesConfig fromContext(Context context) {
        return new ServicesConfig(context);
    }

    public String getString(String path) {
        if (root == null || path == null) {
            return null;
        }
        JSONObject node = root;
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1; i++) {
            node = node.optJSONObject(keys[i]);
            if (node == null) {
                return null;
            }
        }
        Object value = node.opt(keys[keys.length - 1]);
        return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
    }

    private static JSONObject read(Context context) {
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | org.json.JSONException e) {
            return null;
        }
    }
}
