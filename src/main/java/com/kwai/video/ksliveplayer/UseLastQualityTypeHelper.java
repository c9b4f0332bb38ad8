/*
 * Remembers, for the rest of the process, the quality the user last chose in a manifest player, so
 * the next manifest player opens at the same quality. Qualities are matched by their quality type,
 * since indexes differ between manifests; auto (-1) is remembered too.
 */
package com.kwai.video.ksliveplayer;

import com.kwai.video.ksliveplayer.model.ManifestStreamGroup;
import com.kwai.video.ksliveplayer.model.StreamVariant;

import java.util.List;

public class UseLastQualityTypeHelper {
    private static final String AUTO = "auto";
    private static volatile boolean sEnabled;
    private static volatile String sLastQualityType;

    public static void enable(boolean enable) {
        sEnabled = enable;
    }

    public static void recordIfNeed(KSLiveManifest manifest, int index) {
        if (!sEnabled || manifest == null) {
            return;
        }
        if (index < 0) {
            sLastQualityType = AUTO;
            return;
        }
        List<StreamVariant> variants = variants(manifest);
        if (variants != null && index < variants.size()) {
            sLastQualityType = variants.get(index).qualityType;
        }
    }

    public static boolean needUseLastSelectQualityType() {
        return sEnabled && sLastQualityType != null;
    }

    /** The index of the remembered quality in this manifest, or currentIndex if it has none. */
    public static int getCurrentIndex(KSLiveManifest manifest, int currentIndex) {
        if (AUTO.equals(sLastQualityType)) {
            return -1;
        }
        List<StreamVariant> variants = variants(manifest);
        if (variants != null) {
            for (int i = 0; i < variants.size(); i++) {
                if (sLastQualityType != null && sLastQualityType.equals(variants.get(i).qualityType)) {
                    return i;
                }
            }
        }
        return currentIndex;
    }

    private static List<StreamVariant> variants(KSLiveManifest manifest) {
        ManifestStreamGroup group = manifest.getCurrentGroup();
        if (group == null || group.adaptationSet == null) {
            return null;
        }
        return group.adaptationSet.representations;
    }
}
