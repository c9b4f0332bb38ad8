/*
 * Stand-in for AwesomeCache's (native download cache) callback record: the CDN statistics of one
 * download as JSON.
 */
package com.kwai.video.cache;

public class AcCallBackInfo {
    public String cdnStatJson;

    public AcCallBackInfo(String cdnStatJson) {
        this.cdnStatJson = cdnStatJson;
    }
}
