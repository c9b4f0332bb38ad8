/*
 * The play source of a live player as an ordered list of candidates: one URL, a CDN URL list or a
 * manifest's stream groups. The player opens the current one and, on a critical error, moves to
 * the next until the last has failed. Setting a new source starts again at the first.
 */
package com.kwai.video.ksliveplayer.source;

import android.net.Uri;

import com.kwai.video.ksliveplayer.model.ManifestStreamGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StreamUrlProvider {

    /** A URL to open and the host to send with it. */
    public static class ResolvedUrl {
        public final String url;
        public final String host;

        ResolvedUrl(String url, String host) {
            this.url = url;
            this.host = host;
        }
    }

    private List<String> urls = Collections.emptyList();
    private List<ManifestStreamGroup> groups;
    private int index;

    public void setUrl(String url) {
        setMultiUrls(Collections.singletonList(url));
    }

    public void setMultiUrls(List<String> multiUrls) {
        urls = new ArrayList<String>(multiUrls);
        groups = null;
        index = 0;
    }

    public void setManifestGroups(List<ManifestStreamGroup> manifestGroups) {
        groups = manifestGroups;
        urls = Collections.emptyList();
        index = 0;
    }

    /** The current stream group of a manifest source, or null for a URL source. */
    public ManifestStreamGroup getManifest() {
        return groups == null || groups.isEmpty() ? null : groups.get(index);
    }

    public ResolvedUrl getCurrentUrl() {
        String url = urls.isEmpty() ? null : urls.get(index);
        return new ResolvedUrl(url, url == null ? null : Uri.parse(url).getHost());
    }

    public boolean isLastUrl() {
        return index >= size() - 1;
    }

    public void switchToNext() {
        if (!isLastUrl()) {
            index++;
        }
    }

    private int size() {
        return groups != null ? groups.size() : urls.size();
    }
}
