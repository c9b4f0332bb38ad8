/*
 * Reads the bridge's ini file (assets allin_bridge.ini, written by the game's engine side) when
 * the bridge gets the Application, and makes each "key=value" line a system property. Lines
 * starting with ';' or '#' and "[section]" lines are skipped; an app without the file sets nothing.
 */
package com.kwai.opensdk.allin.gamebridge;

import android.app.Application;

import com.kwai.common.internal.log.Flog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class IniUtil {

    private static final String TAG = "IniUtil";
    public static final String INI_FILE = "allin_bridge.ini";

    public static void setProperties(Application application) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(application.getAssets().open(INI_FILE), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.startsWith(";") || line.startsWith("#") || line.startsWith("[") || eq <= 0) {
                    continue;
                }
                System.setProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (IOException e) {
            Flog.d(TAG, "no " + INI_FILE + ": " + e.getMessage());
        }
    }
}
