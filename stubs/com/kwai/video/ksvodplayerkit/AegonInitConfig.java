/*
 * Stand-in for ksvodplayerkit's Aegon start-up (Aegon is the maker's native network stack): hands
 * on to the Aegon stand-in.
 */
package com.kwai.video.ksvodplayerkit;

import android.content.Context;

import com.kuaishou.aegon.Aegon;

import java.io.File;

public class AegonInitConfig {
    public static void init(Context context) {
        Aegon.initialize(context, "{}", new File(context.getCacheDir(), "Aegon").getAbsolutePath(), null);
    }
}
