/*
 * Stand-in for the maker's native live player (KwaiPlayer). prepareAsync opens the data source on
 * a worker thread: an http(s) URL is requested through okhttp (so the JVM proxy, i.e. the stand-in
 * server, answers it) and a file is read. An error status, an unreachable host or a missing file
 * is reported as an I/O error; otherwise the head of the stream is probed: an FLV header tells
 * whether there is audio and video, and its onMetaData the video size. Then the events come on the
 * creating thread's looper: video size, prepared, and once playing, buffering start (info 701),
 * the first frame (info 3, frame render), the first audio (info 10002) and buffering end (info
 * 702), and periodic QoS while the QoS timer runs. In manifest mode the source is a stream group's
 * JSON and the switch mode picks the representation to open. Surface, volume, wall clock and cache
 * settings are kept.
 */
package com.kwai.video.player.kwai_player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.kwai.player.KwaiPlayerConfig;
import com.kwai.player.debuginfo.model.KwaiPlayerDebugInfo;
import com.kwai.video.cache.AcCallBackInfo;
import com.kwai.video.cache.AwesomeCacheCallback;
import com.kwai.video.player.IKwaiMediaPlayer;
import com.kwai.video.player.KsMediaPlayerInitConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KwaiMediaPlayer implements IKwaiMediaPlayer {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final int PROBE_BYTES = 64 * 1024;
    private static volatile String sDebugInfoAuthKey;
    private static volatile int sLogLevel;
    private static volatile int sKwaiLogLevel;

    public static void setPlayerNativeDebugInfoAuthKey(String key) {
        sDebugInfoAuthKey = key;
    }

    public static void native_setLogLevel(int level) {
        requireLibrary();
        sLogLevel = level;
    }

    public static void native_setKwaiLogLevel(int level) {
        requireLibrary();
        sKwaiLogLevel = level;
    }

    private static void requireLibrary() {
        if (!KsMediaPlayerInitConfig.isSoLibInited()) {
            throw new UnsatisfiedLinkError("kwaiplayer is not loaded");
        }
    }

    private final KwaiPlayerLiveBuilder settings;
    private final Handler handler;
    private final KwaiAspectAwesomeCache cache = new KwaiAspectAwesomeCache();
    private final AspectKFlv kflv = new AspectKFlv();
    private volatile OnPreparedListener preparedListener;
    private volatile OnErrorListener errorListener;
    private volatile OnInfoListener infoListener;
    private volatile OnVideoSizeChangedListener sizeListener;
    private volatile OnLiveEventListener liveEventListener;
    private volatile OnLiveVoiceCommentListener voiceCommentListener;
    private volatile OnLiveInterActiveListener interActiveListener;
    private volatile OnQosStatListener qosListener;
    private KwaiPlayerConfig qosConfig;
    private boolean qosStopped;
    private JSONObject appQosJson;
    private long wallClockMs = -1;
    private int switchMode = -1;
    private String dataSource;
    private Map<String, String> headers;
    private Surface surface;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    private volatile boolean released;
    private boolean prepared;
    private boolean playing;
    private boolean startWanted;
    private boolean firstFrameShown;
    private volatile Call call;
    private Thread opener;
    private volatile String openedUrl;
    private volatile int httpCode;
    private volatile long downloaded;
    private volatile boolean hasAudio;
    private volatile boolean hasVideo;
    private volatile int width;
    private volatile int height;
    private long prepareStartMs;
    private long openCostMs;
    private long firstFrameCostMs = -1;

    private final Runnable qosTick = new Runnable() {
        @Override
        public void run() {
            OnQosStatListener l = qosListener;
            if (playing && l != null) {
                l.onQosStat(KwaiMediaPlayer.this, liveStat());
            }
            scheduleQos();
        }
    };

    KwaiMediaPlayer(KwaiPlayerLiveBuilder settings) {
        this.settings = settings;
        this.qosConfig = settings.playerConfig;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void setDataSource(String path) throws IOException {
        setDataSource(path, null);
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        if (dataSource != null) {
            throw new IllegalStateException("data source already set: " + dataSource);
        }
        if (path == null || !(settings.isLiveManifest || path.startsWith("http://")
                || path.startsWith("https://") || path.startsWith("file://") || path.startsWith("/"))) {
            throw new IOException("can't open " + path);
        }
        this.dataSource = path;
        this.headers = headers;
    }

    @Override
    public void prepareAsync() {
        if (released || opener != null) {
            return;
        }
        prepareStartMs = System.currentTimeMillis();
        final String source = dataSource;
        opener = new Thread(new Runnable() {
            @Override
            public void run() {
                open(source);
            }
        }, "KwaiMediaPlayer-open");
        opener.start();
    }

    private void open(String source) {
        int extra;
        try {
            if (source == null) {
                throw new IOException("no data source");
            }
            String url = settings.isLiveManifest ? pickRepresentation(source) : source;
            openedUrl = url;
            byte[] head = url.startsWith("http") ? fetch(url) : read(url);
            probe(head);
            openCostMs = System.currentTimeMillis() - prepareStartMs;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onOpened();
                }
            });
            return;
        } catch (JSONException e) {
            extra = MEDIA_ERROR_MALFORMED;
        } catch (IOException e) {
            extra = MEDIA_ERROR_IO;
        }
        final int errorExtra = extra;
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnErrorListener l = errorListener;
                if (!released && l != null) {
                    l.onError(KwaiMediaPlayer.this, MEDIA_ERROR_UNKNOWN, errorExtra);
                }
            }
        });
    }

    /** The manifest's switch mode picks a representation; -1 (auto) takes the default one. */
    private String pickRepresentation(String groupJson) throws JSONException {
        JSONArray reps = new JSONObject(groupJson).getJSONObject("adaptationSet").getJSONArray("representations");
        int index = switchMode;
        if (index < 0 || index >= reps.length()) {
            index = 0;
            for (int i = 0; i < reps.length(); i++) {
                if (reps.getJSONObject(i).optBoolean("isDefault")) {
                    index = i;
                    break;
                }
            }
        }
        return reps.getJSONObject(index).getString("url");
    }

    private byte[] fetch(String url) throws IOException {
        OkHttpClient client = HTTP;
        if (settings.useNativeCache && cache.get("cacheMode") != null) {
            client = HTTP.newBuilder()
                    .connectTimeout(cache.getInt("cacheDownloadConnectTimeoutMs", 10000), TimeUnit.MILLISECONDS)
                    .readTimeout(cache.getInt("cacheDownloadReadTimeoutMs", 10000), TimeUnit.MILLISECONDS)
                    .build();
        }
        Request.Builder request = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                request.header(h.getKey(), h.getValue());
            }
        }
        call = client.newCall(request.build());
        Response response = call.execute();
        try {
            httpCode = response.code();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + httpCode + " for " + url);
            }
            return readHead(response.body().byteStream());
        } finally {
            response.close();
        }
    }

    private byte[] read(String path) throws IOException {
        File file = new File(path.startsWith("file://") ? path.substring(7) : path);
        InputStream in = new FileInputStream(file);
        try {
            return readHead(in);
        } finally {
            in.close();
        }
    }

    private byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; out.size() < PROBE_BYTES && (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            downloaded += n;
        }
        return out.toByteArray();
    }

    /**
     * FLV: flags byte 4 (4 = audio, 1 = video), tags from offset 13; a script tag (18) named
     * onMetaData gives width and height. Any other content counts as a video of unknown size.
     */
    private void probe(byte[] b) {
        if (b.length < 13 || b[0] != 'F' || b[1] != 'L' || b[2] != 'V') {
            hasVideo = true;
            return;
        }
        hasAudio = (b[4] & 4) != 0;
        hasVideo = (b[4] & 1) != 0;
        int p = 13;
        while (p + 11 <= b.length) {
            int type = b[p] & 0x1f;
            int size = ((b[p + 1] & 0xff) << 16) | ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
            if (type == 18 && p + 11 + size <= b.length) {
                readMetaData(b, p + 11, p + 11 + size);
            }
            p += 11 + size + 4;
        }
    }

    private void readMetaData(byte[] b, int p, int end) {
        if (b[p] != 2 || !"onMetaData".equals(amfString(b, p + 1))) {
            return;
        }
        p += 3 + 10;
        if (b[p] == 8) {
            p += 5;
        } else if (b[p] == 3) {
            p += 1;
        } else {
            return;
        }
        while (p + 3 < end) {
            String name = amfString(b, p);
            p += 2 + name.length();
            if (name.isEmpty() || p >= end) {
                return;
            }
            int type = b[p++];
            if (type == 0) {
                long bits = 0;
                for (int i = 0; i < 8; i++) {
                    bits = (bits << 8) | (b[p + i] & 0xff);
                }
                double v = Double.longBitsToDouble(bits);
                if ("width".equals(name)) {
                    width = (int) v;
                } else if ("height".equals(name)) {
                    height = (int) v;
                }
                p += 8;
            } else if (type == 1) {
                p += 1;
            } else if (type == 2) {
                p += 2 + amfString(b, p).length();
            } else {
                return;
            }
        }
    }

    private static String amfString(byte[] b, int p) {
        int len = ((b[p] & 0xff) << 8) | (b[p + 1] & 0xff);
        return new String(b, p + 2, Math.min(len, b.length - p - 2), java.nio.charset.StandardCharsets.UTF_8);
    }

    private void onOpened() {
        if (released) {
            return;
        }
        if (settings.useNativeCache) {
            Object cb = cache.get("awesomeCacheCallback");
            if (cb instanceof AwesomeCacheCallback) {
                ((AwesomeCacheCallback) cb).onDownloadFinish(new AcCallBackInfo(streamQos().toString()));
            }
        }
        if (width > 0 && height > 0 && sizeListener != null) {
            sizeListener.onVideoSizeChanged(this, width, height, 1, 1);
        }
        prepared = true;
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
        if (settings.startOnPrepared || startWanted) {
            startPlayback();
        }
    }

    @Override
    public void start() {
        if (released) {
            return;
        }
        if (!prepared) {
            startWanted = true;
            return;
        }
        startPlayback();
    }

    private void startPlayback() {
        if (playing) {
            return;
        }
        playing = true;
        if (!firstFrameShown) {
            firstFrameShown = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released && infoListener != null) {
                        infoListener.onInfo(KwaiMediaPlayer.this, MEDIA_INFO_BUFFERING_START, 0);
                    }
                }
            });
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (released) {
                        return;
                    }
                    firstFrameCostMs = System.currentTimeMillis() - prepareStartMs;
                    if (hasVideo) {
                        if (infoListener != null) {
                            infoListener.onInfo(KwaiMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                        }
                        if (interActiveListener != null) {
                            interActiveListener.onVideoFrameRender(System.nanoTime());
                        }
                    }
                    if (hasAudio && infoListener != null) {
                        infoListener.onInfo(KwaiMediaPlayer.this, MEDIA_INFO_AUDIO_RENDERING_START, 0);
                    }
                    if (infoListener != null) {
                        infoListener.onInfo(KwaiMediaPlayer.this, MEDIA_INFO_BUFFERING_END, 0);
                    }
                }
            });
        }
        scheduleQos();
    }

    private void scheduleQos() {
        handler.removeCallbacks(qosTick);
        if (playing && !released && !qosStopped && qosConfig != null && qosConfig.enableQos && qosConfig.qosDurationMs > 0) {
            handler.postDelayed(qosTick, qosConfig.qosDurationMs);
        }
    }

    @Override
    public void pause() {
        playing = false;
        handler.removeCallbacks(qosTick);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void release() {
        released = true;
        playing = false;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        cache.release();
    }

    @Override
    public void releaseAsync() {
        release();
    }

    /** Waits for the opening worker to end after cancelling its request. */
    @Override
    public void shutdownWaitStop() {
        Call c = call;
        if (c != null) {
            c.cancel();
        }
        Thread t = opener;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }

    @Override
    public void setOnLiveEventListener(OnLiveEventListener listener) {
        liveEventListener = listener;
    }

    @Override
    public void setOnLiveVoiceCommentListener(OnLiveVoiceCommentListener listener) {
        voiceCommentListener = listener;
    }

    @Override
    public void setOnLiveInterActiveListener(OnLiveInterActiveListener listener) {
        interActiveListener = listener;
    }

    @Override
    public void setLiveOnQosStatListener(OnQosStatListener listener) {
        qosListener = listener;
    }

    @Override
    public void setAppQosStatJson(JSONObject json) {
        appQosJson = json;
    }

    @Override
    public void startLiveStatTimer(KwaiPlayerConfig config) {
        qosConfig = config;
        qosStopped = false;
        scheduleQos();
    }

    @Override
    public void stopLiveStatTimerImmediately() {
        qosStopped = true;
        handler.removeCallbacks(qosTick);
    }

    @Override
    public void updateCurrentWallClock(long currentMs) {
        wallClockMs = currentMs;
    }

    @Override
    public void setLiveManifestSwitchMode(int mode) {
        switchMode = mode;
    }

    @Override
    public AspectAwesomeCache getAspectAwesomeCache() {
        return cache;
    }

    @Override
    public AspectKFlv getAspectKFlv() {
        return kflv;
    }

    @Override
    public long getDownloadDataSize() {
        return downloaded;
    }

    @Override
    public String getStreamQosInfo() {
        return streamQos().toString();
    }

    @Override
    public String getLiveStatJson() {
        return liveStat().toString();
    }

    /** The stand-in reads only the head of a stream, so its buffer never runs empty. */
    @Override
    public long bufferEmptyDuration() {
        return 0;
    }

    @Override
    public int bufferEmptyCount() {
        return 0;
    }

    @Override
    public KwaiPlayerDebugInfo getDebugInfo() {
        if (sDebugInfoAuthKey == null) {
            return null;
        }
        return new KwaiPlayerDebugInfo(openedUrl, width, height, playing);
    }

    private JSONObject streamQos() {
        JSONObject o = new JSONObject();
        try {
            o.put("url", openedUrl);
            o.put("http_code", httpCode);
            o.put("downloaded_bytes", downloaded);
            o.put("open_cost_ms", openCostMs);
            o.put("has_audio", hasAudio);
            o.put("has_video", hasVideo);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private JSONObject liveStat() {
        JSONObject o = streamQos();
        try {
            JSONObject app = appQosJson;
            if (app != null) {
                for (Iterator<String> it = app.keys(); it.hasNext(); ) {
                    String k = it.next();
                    o.put(k, app.get(k));
                }
            }
            o.put("video_width", width);
            o.put("video_height", height);
            o.put("first_frame_cost_ms", firstFrameCostMs);
            o.put("volume", (leftVolume + rightVolume) / 2);
            if (wallClockMs > 0) {
                o.put("wall_clock", wallClockMs);
            }
            if (settings.isLiveManifest) {
                o.put("switch_mode", switchMode);
                o.put("adaptive_config", kflv.getLiveAdaptiveConfig());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
