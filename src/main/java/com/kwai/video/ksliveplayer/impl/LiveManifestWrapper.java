/*
 * The manifest stream group a player opens. In manifest mode the player takes the group itself
 * (as JSON) as its data source and picks a variant by its switch mode.
 */
package com.kwai.video.ksliveplayer.impl;

import com.google.gson.Gson;
import com.kwai.video.ksliveplayer.KSLiveManifest;
import com.kwai.video.ksliveplayer.model.ManifestStreamGroup;

public class LiveManifestWrapper implements KSLiveManifest {
    private final ManifestStreamGroup group;

    public LiveManifestWrapper(ManifestStreamGroup group) {
        this.group = group;
    }

    @Override
    public ManifestStreamGroup getCurrentGroup() {
        return group;
    }

    public String getPlayUrl() {
        return new Gson().toJson(group);
    }

    public boolean isHideAuto() {
        return group.adaptationSet != null && group.adaptationSet.hideAuto;
    }
}
