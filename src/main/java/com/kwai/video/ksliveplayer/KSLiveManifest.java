/*
 * The adaptive manifest a live player plays, as handed to the app by getLiveManifestDetail.
 */
package com.kwai.video.ksliveplayer;

import com.kwai.video.ksliveplayer.model.ManifestStreamGroup;

public interface KSLiveManifest {
    ManifestStreamGroup getCurrentGroup();
}
