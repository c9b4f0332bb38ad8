/*
 * One CDN's group in a live manifest: the Host to send and its set of quality variants, of which
 * the player picks one by index (-1 = auto, which hideAuto removes from the choice).
 */
package com.kwai.video.ksliveplayer.model;

import java.util.List;

public class ManifestStreamGroup {
    public String host;
    public AdaptationSet adaptationSet;

    public static class AdaptationSet {
        public boolean hideAuto;
        public List<StreamVariant> representations;
    }
}
