/*
 * Statistics of one live play across all the native players it goes through. Each player's
 * figures are staged with the fluent setters and first-frame time, then accumulate() adds them to
 * the totals; report() sends the totals once play stops. The first-screen time is the first
 * frame of the first player that showed one, counted from the context's click time.
 */
package com.kwai.video.ksliveplayer.log;

import com.kwai.video.ksliveplayer.KSLiveVideoContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps two layers of figures: staged values for the native player now in use, and running totals
 * for the whole play. The setters overwrite the stage rather than add to it, so a player's figures
 * count once, when accumulate() folds them in and zeroes the stage. Most methods are synchronized
 * on the instance, while setPreload, setVideoContext, setDomain, getDomain and setStreamId are
 * not. A value of -1 in either first-frame field means no frame yet.
 */
public class PlayerStatsRecorder {
    private boolean preload;
    private KSLiveVideoContext videoContext;
    private String domain;
    private String streamId;
    private int retryCount;
    private int retryReason;
    private int rebuildCount;
    private long stopTimeMs;

    private long stagedDownloadSize;
    private long stagedBufferEmptyDuration;
    private int stagedBufferEmptyCount;
    private long stagedFirstFrameMs = -1;
    private String streamQosInfo;
    private String liveStatJson;

    private long totalDownloadSize;
    private long totalBufferEmptyDuration;
    private int totalBufferEmptyCount;
    private long firstScreenMs = -1;

    public void setPreload(boolean isPreload) {
        preload = isPreload;
    }

    public void setVideoContext(KSLiveVideoContext context) {
        videoContext = context;
    }

    public void setDomain(String d) {
        domain = d;
    }

    public String getDomain() {
        return domain;
    }

    public void setStreamId(String id) {
        streamId = id;
    }

    public synchronized void onFirstFrame() {
        // Only the first call for the staged player counts, and only when a context supplies the
        // click time; for example, a click at 1000 ms and a frame at 1450 ms stage 450. With no
        // context, the frame is not recorded at all.
        if (stagedFirstFrameMs < 0 && videoContext != null) {
            stagedFirstFrameMs = System.currentTimeMillis() - videoContext.clickTimeMs;
        }
    }

    public synchronized void onRebuild() {
        rebuildCount++;
    }

    public synchronized void stop() {
        stopTimeMs = System.currentTimeMillis();
    }

    public synchronized void countRetry() {
        retryCount++;
    }

    public synchronized int getRetryCount() {
        return retryCount;
    }

    public synchronized void setRetryReason(int reason) {
        retryReason = reason;
    }

    public synchronized int getRetryReason() {
        return retryReason;
    }

    public synchronized PlayerStatsRecorder setDownloadDataSize(long size) {
        stagedDownloadSize = size;
        return this;
    }

    public synchronized PlayerStatsRecorder setStreamQosInfo(String info) {
        streamQosInfo = info;
        return this;
    }

    public synchronized PlayerStatsRecorder setLiveStatJson(String json) {
        liveStatJson = json;
        return this;
    }

    public synchronized PlayerStatsRecorder setBufferEmptyDuration(long ms) {
        stagedBufferEmptyDuration = ms;
        return this;
    }

    public synchronized PlayerStatsRecorder setBufferEmptyCount(int count) {
        stagedBufferEmptyCount = count;
        return this;
    }

    /**
     * Stage values that were never set add zero. For example, 300 ms of staged buffer-empty time
     * on top of a 500 ms total gives 800, and the stage is then cleared, so a second call adds
     * nothing.
     */
    public synchronized PlayerStatsRecorder accumulate() {
        totalDownloadSize += stagedDownloadSize;
        totalBufferEmptyDuration += stagedBufferEmptyDuration;
        totalBufferEmptyCount += stagedBufferEmptyCount;
        // The first-screen time is taken once; a later player's first frame never replaces it.
        if (firstScreenMs < 0 && stagedFirstFrameMs >= 0) {
            firstScreenMs = stagedFirstFrameMs;
        }
        stagedDownloadSize = 0;
        stagedBufferEmptyDuration = 0;
        stagedBufferEmptyCount = 0;
        // Resetting to -1 lets onFirstFrame record the next player's first frame.
        stagedFirstFrameMs = -1;
        return this;
    }

    public synchronized void report() {
        JSONObject stat = new JSONObject();
        try {
            // With no context the start time is reported as 0, and the duration is measured from
            // 0.
            long clickTime = videoContext != null ? videoContext.clickTimeMs : 0;
            stat.put("play_start_time", clickTime);
            // Before stop() is called, stopTimeMs is still 0, so the duration is reported as 0
            // rather than a negative value.
            stat.put("play_duration", stopTimeMs > 0 ? stopTimeMs - clickTime : 0);
            stat.put("stream_id", streamId);
            stat.put("domain", domain);
            stat.put("is_preload", preload);
            stat.put("first_screen_ms", firstScreenMs);
            stat.put("retry_cnt", retryCount);
            stat.put("rebuild_cnt", rebuildCount);
            stat.put("download_bytes", totalDownloadSize);
            stat.put("buffer_empty_duration", totalBufferEmptyDuration);
            stat.put("buffer_empty_cnt", totalBufferEmptyCount);
            stat.put("stream_qos", streamQosInfo);
            stat.put("live_stat", liveStatJson);
        } catch (JSONException e) {
            // On a JSON error the whole report is dropped rather than sent half filled.
            return;
        }
        // Nothing is reset here, so each call sends the totals as they stand at that moment.
        LiveEventLogger.logEvent("VP_LIVE_PLAYER_STAT", stat.toString());
    }
}
