/*
 * Files of the unpacked offline packages, by the url the page asks for. Each package folder
 * <filesDir>/<hyId> has a _manifest_.json {"files": {"<url>": "<path in the folder>"}};
 * parseResourceConfig reads it, and getResponse serves a listed url from the local file.
 */
package com.kwai.yoda.cache;

import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kwai.yoda.hybrid.HybridManager;
import com.kwai.yoda.util.YodaLogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ResourceCache {

    private static final String TAG = "ResourceCache";
    private static final Map<String, File> FILES = new ConcurrentHashMap<>();

    private ResourceCache() {
    }

    public static void parseResourceConfig(String hyId) {
        File dir = new File(HybridManager.getUnzipPath(hyId));
        File manifest = new File(dir, "_manifest_.json");
        if (!manifest.exists()) {
            return;
        }
        try (Reader reader = new FileReader(manifest)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            JsonObject files = json.getAsJsonObject("files");
            if (files == null) {
                return;
            }
            for (Map.Entry<String, JsonElement> entry : files.entrySet()) {
                FILES.put(entry.getKey(), new File(dir, entry.getValue().getAsString()));
            }
        } catch (Exception e) {
            YodaLogUtil.e(TAG, hyId + ": " + e.getMessage());
        }
    }

    /** The local copy of url, or null when no package lists it or its file is gone. */
    public static WebResourceResponse getResponse(String url) {
        File file = FILES.get(url);
        if (file == null || !file.isFile()) {
            return null;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(url));
        try {
            return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, "utf-8",
                    new FileInputStream(file));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public static void clear() {
        FILES.clear();
    }
}
