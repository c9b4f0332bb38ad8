/*
 * Keeps the name and version of each middleware SDK in the app; the remote-config request
 * reports them so the server can answer per SDK version.
 */
package com.kwai.middleware.azeroth.upgrade;

import java.util.Map;
import java.util.TreeMap;

public class UpgradeChecker {

    private final Map<String, String> mVersions = new TreeMap<>();

    public synchronized void register(String sdkName, String version) {
        mVersions.put(sdkName, version);
    }

    /** The registered SDKs as "name:version" joined by commas, e.g. "obiwan:2.0.10". */
    public synchronized String describe() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : mVersions.entrySet()) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(entry.getKey()).append(':').append(entry.getValue());
        }
        return builder.toString();
    }
}
