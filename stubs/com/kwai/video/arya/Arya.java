/*
 * Stand-in for the Arya native RTC and push engine (no jar exists), plain Java, in process:
 * - rooms: engines that join the same room id in this process are its members. Each member's
 *   level (0..100) comes from the PCM its microphone captures (silence while muted); every 100 ms
 *   each member's AryaRoomObserver gets all levels, and the speaking members (level >=
 *   SPEAKING_LEVEL) whenever that set changes. Members' PCM is played to the others through an
 *   AudioTrack while their speaker is on.
 * - audio recording: the microphone PCM handed to an AudioRecordingObserver frame by frame.
 * - live recording: the video frames, JPEG-compressed, appended to a file.
 * - live push: JPEG frames and microphone PCM posted once a second by HTTP to the push url (a
 *   header post first); start, pause, resume, stop and errors go to an AryaBroadcastObserver,
 *   and each post's size and upload time to the AryaQosObserver.
 * Recording and push files hold records of [type byte][timestamp ms long][length int][bytes].
 */
package com.kwai.video.arya;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.kwai.video.arya.GL.TextureBuffer;
import com.kwai.video.arya.observers.AryaBroadcastObserver;
import com.kwai.video.arya.observers.AryaCallObserver;
import com.kwai.video.arya.observers.AryaQosObserver;
import com.kwai.video.arya.observers.AryaResultObserver;
import com.kwai.video.arya.observers.AryaRoomObserver;
import com.kwai.video.arya.observers.AudioRecordingObserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Arya {
    public static final int ERR_INVALID_PARAM = -1;
    public static final int ERR_WRONG_STATE = -2;
    public static final int ERR_MIC = -3;
    public static final int ERR_IO = -4;
    /** onNotify codes, with the member's user id. */
    public static final int NOTIFY_MEMBER_JOINED = 1;
    public static final int NOTIFY_MEMBER_LEFT = 2;
    public static final int LIVE_STATE_STARTED = 1;
    public static final int LIVE_STATE_PAUSED = 2;
    public static final int LIVE_STATE_RESUMED = 3;
    public static final int LIVE_STATE_STOPPED = 4;
    public static final int LIVE_STATE_ERROR = 5;
    public static final int SPEAKING_LEVEL = 10;
    /** QoS event of each posted part of a push: {"part", "bytes", "upload_ms", "http_code"}. */
    public static final int QOS_PUSH_UPLOAD = 1;
    private static final byte RECORD_VIDEO = 1;
    private static final byte RECORD_AUDIO = 2;
    private static final long TICK_MS = 100;
    private static final long SEGMENT_MS = 1000;
    private static final Map<String, List<Arya>> ROOMS = new HashMap<>();

    public static class AryaConfig {
        public String appName;
        public String appVersion;
        public boolean useOfflineRecord;
        public int videoTargetWidth;
        public int videoTargetHeight;
        public int videoTargetFps;
        public int videoInitBitrateKbps;
        public int videoMinBitrateKbps;
        public int videoMaxBitrateKbps;
        public boolean enableLowMemory;
        public boolean videoEnableHwEnc;
        public String aryaConfig;
    }

    /** A live push: the http(s) url the stream is posted to and the video it carries. */
    public static class LiveStreamConfig {
        public String url;
        public int videoWidth;
        public int videoHeight;
        public int videoFps;
        public int videoBitrateKbps;
    }

    private final HandlerThread thread;
    private final Handler engine;
    private final MicCapture mic = new MicCapture();
    private final Object dataLock = new Object();
    private AryaConfig config = new AryaConfig();
    private AryaCallObserver callObserver;
    private AryaQosObserver qosObserver;
    private volatile boolean micMuted;
    private volatile boolean speakerMuted;
    private volatile int micLevel;
    private AudioTrack playout;
    private MediaPlayer soundEffect;
    private long lastFrameMs;

    private volatile String roomId;
    private volatile String userId;
    private AryaRoomObserver roomObserver;
    private List<String> lastSpeakers = Collections.emptyList();

    private AudioRecordingObserver recordingObserver;
    private long recordedSamples;

    private DataOutputStream recordFile;
    private boolean recordPaused;

    private LiveStreamConfig pushConfig;
    private AryaBroadcastObserver pushObserver;
    private ByteArrayOutputStream segment;
    private DataOutputStream segmentOut;
    private boolean pushPaused;
    private ExecutorService sender;
    private int segmentNo;

    Arya(Context context) {
        thread = new HandlerThread("arya-engine");
        thread.start();
        engine = new Handler(thread.getLooper());
    }

    public void init(AryaConfig config, AryaCallObserver callObserver, AryaQosObserver qosObserver) {
        if (config != null) {
            this.config = config;
        }
        this.callObserver = callObserver;
        this.qosObserver = qosObserver;
    }

    public void updateConfig(AryaConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    // ---- rooms ----

    /** Joins asynchronously; result gets 0 and the room's channel id, or an error. */
    public void joinRoom(final String roomId, final String userId, final AryaResultObserver result, final AryaRoomObserver observer) {
        engine.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userId)) {
                    result.onResult(ERR_INVALID_PARAM, "room id and user id are required");
                    return;
                }
                if (Arya.this.roomId != null) {
                    result.onResult(ERR_WRONG_STATE, "already in room " + Arya.this.roomId);
                    return;
                }
                // In this stub a room is only the engines of this process registered in ROOMS, so
                // members, volume levels and remote audio all come from those engines alone,
                // unlike the native RTC engine, which joins users on other devices over the
                // network.
                List<Arya> others;
                synchronized (ROOMS) {
                    List<Arya> members = ROOMS.get(roomId);
                    if (members == null) {
                        members = new ArrayList<>();
                        ROOMS.put(roomId, members);
                    }
                    others = new ArrayList<>(members);
                    members.add(Arya.this);
                }
                Arya.this.userId = userId;
                Arya.this.roomId = roomId;
                roomObserver = observer;
                lastSpeakers = Collections.emptyList();
                AryaManager.log(false, "join room " + roomId + " as " + userId + ", members " + (others.size() + 1));
                for (Arya other : others) {
                    other.notifyMember(userId, NOTIFY_MEMBER_JOINED);
                }
                updateCapture();
                result.onResult(0, channelId(roomId));
                engine.postDelayed(roomTick, TICK_MS);
            }
        });
    }

    public void leaveRoom() {
        engine.post(new Runnable() {
            @Override
            public void run() {
                leaveNow();
            }
        });
    }

    private void leaveNow() {
        String left = roomId;
        if (left == null) {
            return;
        }
        engine.removeCallbacks(roomTick);
        List<Arya> others;
        synchronized (ROOMS) {
            List<Arya> members = ROOMS.get(left);
            members.remove(this);
            if (members.isEmpty()) {
                ROOMS.remove(left);
            }
            others = new ArrayList<>(members);
        }
        roomId = null;
        roomObserver = null;
        for (Arya other : others) {
            other.notifyMember(userId, NOTIFY_MEMBER_LEFT);
        }
        updateCapture();
        if (playout != null) {
            playout.release();
            playout = null;
        }
        AryaManager.log(false, "left room " + left);
    }

    private String channelId(String room) {
        return UUID.nameUUIDFromBytes((config.appName + "/" + room).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private void notifyMember(final String member, final int code) {
        engine.post(new Runnable() {
            @Override
            public void run() {
                if (callObserver != null) {
                    callObserver.onNotify(member, code);
                }
            }
        });
    }

    private final Runnable roomTick = new Runnable() {
        @Override
        public void run() {
            List<Arya> members;
            synchronized (ROOMS) {
                List<Arya> room = roomId == null ? null : ROOMS.get(roomId);
                if (room == null) {
                    return;
                }
                members = new ArrayList<>(room);
            }
            Map<String, Integer> volumes = new LinkedHashMap<>();
            List<String> speakers = new ArrayList<>();
            for (Arya member : members) {
                int level = member.micLevel;
                volumes.put(member.userId, level);
                if (level >= SPEAKING_LEVEL) {
                    speakers.add(member.userId);
                }
            }
            roomObserver.onAudioVolumes(volumes);
            if (!speakers.equals(lastSpeakers)) {
                lastSpeakers = speakers;
                roomObserver.onActiveSpeakersChanged(new ArrayList<>(speakers));
            }
            engine.postDelayed(this, TICK_MS);
        }
    };

    /** Another member's PCM, played while this engine's speaker is on. */
    private void onRemotePcm(short[] pcm) {
        if (speakerMuted) {
            return;
        }
        synchronized (dataLock) {
            if (playout == null) {
                int min = AudioTrack.getMinBufferSize(MicCapture.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                playout = new AudioTrack(AudioManager.STREAM_VOICE_CALL, MicCapture.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(min, pcm.length * 8), AudioTrack.MODE_STREAM);
                playout.play();
            }
            playout.write(pcm, 0, pcm.length, AudioTrack.WRITE_NON_BLOCKING);
        }
    }

    // ---- microphone and speaker ----

    /** 1 mutes the microphone: the room hears silence and the capture stops when nothing else needs it. */
    public void setMuteMicrophone(int mute) {
        micMuted = mute != 0;
        updateCapture();
    }

    public void setMuteSpeaker(int mute) {
        speakerMuted = mute != 0;
    }

    private final MicCapture.Sink micSink = new MicCapture.Sink() {
        @Override
        public void onPcm(short[] pcm, int samples) {
            short[] frame = Arrays.copyOf(pcm, samples);
            if (micMuted) {
                Arrays.fill(frame, (short) 0);
            }
            micLevel = MicCapture.level(frame, samples);
            ByteBuffer bytes = ByteBuffer.allocateDirect(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
            bytes.asShortBuffer().put(frame);
            synchronized (dataLock) {
                if (recordingObserver != null) {
                    recordedSamples += samples;
                    recordingObserver.onAudioEncoded(bytes, samples * 2);
                }
                if (segmentOut != null && !pushPaused) {
                    byte[] raw = new byte[samples * 2];
                    bytes.rewind();
                    bytes.get(raw);
                    writeRecord(segmentOut, RECORD_AUDIO, raw);
                }
            }
            String room = roomId;
            if (room != null && !micMuted) {
                List<Arya> others;
                synchronized (ROOMS) {
                    List<Arya> members = ROOMS.get(room);
                    others = members == null ? Collections.<Arya>emptyList() : new ArrayList<>(members);
                }
                for (Arya other : others) {
                    if (other != Arya.this) {
                        other.onRemotePcm(frame);
                    }
                }
            }
        }
    };

    /** Runs the capture while a room (mic on), an audio recording or a push needs it. */
    private boolean updateCapture() {
        boolean needed;
        synchronized (dataLock) {
            needed = (roomId != null && !micMuted) || recordingObserver != null || pushConfig != null;
        }
        if (needed && !mic.isRunning()) {
            boolean started = mic.start(micSink);
            if (!started) {
                AryaManager.log(true, "microphone could not be opened");
            }
            return started;
        }
        if (!needed && mic.isRunning()) {
            mic.stop();
            micLevel = 0;
        }
        return true;
    }

    // ---- audio recording ----

    public void startAudioRecording(AudioRecordingObserver observer) {
        synchronized (dataLock) {
            recordingObserver = observer;
            recordedSamples = 0;
        }
        if (!updateCapture()) {
            synchronized (dataLock) {
                recordingObserver = null;
            }
            observer.onAudioRecordFinished(ERR_MIC, 0);
        }
    }

    public void stopAudioRecording() {
        AudioRecordingObserver observer;
        long samples;
        synchronized (dataLock) {
            observer = recordingObserver;
            samples = recordedSamples;
            recordingObserver = null;
        }
        updateCapture();
        if (observer != null) {
            observer.onAudioRecordFinished(0, (int) (samples * 1000 / MicCapture.SAMPLE_RATE));
        }
    }

    // ---- video: live recording to a file and live push ----

    public void startLiveRecording(String path, AryaResultObserver observer) {
        synchronized (dataLock) {
            if (recordFile != null) {
                observer.onResult(ERR_WRONG_STATE, "already recording");
                return;
            }
            try {
                recordFile = new DataOutputStream(new FileOutputStream(path));
                recordPaused = false;
            } catch (IOException e) {
                observer.onResult(ERR_IO, e.getMessage());
                return;
            }
        }
        observer.onResult(0, "");
    }

    public void pauseLiveRecording() {
        synchronized (dataLock) {
            recordPaused = true;
        }
    }

    public void resumeLiveRecording() {
        synchronized (dataLock) {
            recordPaused = false;
        }
    }

    public void stopLiveRecording(AryaResultObserver observer) {
        DataOutputStream file;
        synchronized (dataLock) {
            file = recordFile;
            recordFile = null;
        }
        if (file == null) {
            observer.onResult(ERR_WRONG_STATE, "not recording");
            return;
        }
        try {
            file.close();
            observer.onResult(0, "");
        } catch (IOException e) {
            observer.onResult(ERR_IO, e.getMessage());
        }
    }

    public void startLiveStream(LiveStreamConfig config, final AryaBroadcastObserver observer) {
        synchronized (dataLock) {
            if (pushConfig != null) {
                observer.onLiveStateChanged(LIVE_STATE_ERROR, ERR_WRONG_STATE, "already pushing");
                return;
            }
            if (config == null || config.url == null || !config.url.startsWith("http")) {
                observer.onLiveStateChanged(LIVE_STATE_ERROR, ERR_INVALID_PARAM, "push url must be http(s)");
                return;
            }
            pushConfig = config;
            pushObserver = observer;
            pushPaused = false;
            segmentNo = 0;
            segment = new ByteArrayOutputStream();
            segmentOut = new DataOutputStream(segment);
            sender = Executors.newSingleThreadExecutor();
        }
        updateCapture();
        String header = "{\"width\":" + config.videoWidth + ",\"height\":" + config.videoHeight + ",\"fps\":" + config.videoFps
                + ",\"bitrate_kbps\":" + config.videoBitrateKbps + ",\"audio_sample_rate\":" + MicCapture.SAMPLE_RATE
                + ",\"mic_muted\":" + micMuted + "}";
        final String url = config.url;
        final byte[] body = header.getBytes(StandardCharsets.UTF_8);
        sender.submit(new Runnable() {
            @Override
            public void run() {
                if (post(url, "header", body, observer)) {
                    observer.onLiveStateChanged(LIVE_STATE_STARTED, 0, url);
                    engine.postDelayed(flushSegment, SEGMENT_MS);
                }
            }
        });
    }

    public void pauseLiveStream() {
        setPushPaused(true, LIVE_STATE_PAUSED);
    }

    public void resumeLiveStream() {
        setPushPaused(false, LIVE_STATE_RESUMED);
    }

    private void setPushPaused(boolean paused, int state) {
        AryaBroadcastObserver observer;
        synchronized (dataLock) {
            if (pushConfig == null) {
                return;
            }
            pushPaused = paused;
            observer = pushObserver;
        }
        observer.onLiveStateChanged(state, 0, "");
    }

    public void stopLiveStream() {
        engine.removeCallbacks(flushSegment);
        final String url;
        final byte[] rest;
        final AryaBroadcastObserver observer;
        final ExecutorService out;
        synchronized (dataLock) {
            if (pushConfig == null) {
                return;
            }
            url = pushConfig.url;
            rest = segment.toByteArray();
            observer = pushObserver;
            out = sender;
            pushConfig = null;
            pushObserver = null;
            segment = null;
            segmentOut = null;
            sender = null;
        }
        updateCapture();
        out.submit(new Runnable() {
            @Override
            public void run() {
                if (post(url, "end", rest, observer)) {
                    observer.onLiveStateChanged(LIVE_STATE_STOPPED, 0, "");
                }
            }
        });
        out.shutdown();
    }

    private final Runnable flushSegment = new Runnable() {
        @Override
        public void run() {
            final String url;
            final byte[] body;
            final AryaBroadcastObserver observer;
            final String name;
            synchronized (dataLock) {
                if (pushConfig == null) {
                    return;
                }
                url = pushConfig.url;
                body = segment.toByteArray();
                segment.reset();
                observer = pushObserver;
                name = String.valueOf(++segmentNo);
                sender.submit(new Runnable() {
                    @Override
                    public void run() {
                        post(url, name, body, observer);
                    }
                });
            }
            engine.postDelayed(this, SEGMENT_MS);
        }
    };

    /** Posts one part of the stream; a failure is reported as LIVE_STATE_ERROR. */
    private boolean post(String url, String part, byte[] body, AryaBroadcastObserver observer) {
        long start = System.nanoTime();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("X-Arya-Segment", part);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            if (qosObserver != null) {
                qosObserver.onQosEventUpdated(QOS_PUSH_UPLOAD, "{\"part\":\"" + part + "\",\"bytes\":" + body.length
                        + ",\"upload_ms\":" + (System.nanoTime() - start) / 1000000 + ",\"http_code\":" + code + "}");
            }
            if (code / 100 != 2) {
                observer.onLiveStateChanged(LIVE_STATE_ERROR, code, "push server answered " + code);
                return false;
            }
            return true;
        } catch (IOException e) {
            observer.onLiveStateChanged(LIVE_STATE_ERROR, ERR_IO, e.getMessage());
            return false;
        }
    }

    /** Takes one frame for the live recording and the push; 0 when taken or skipped by the frame rate. */
    public int inputRawVideo(TextureBuffer buffer, String id, int flags) {
        int width;
        int height;
        int fps;
        int bitrate;
        synchronized (dataLock) {
            if (recordFile == null && pushConfig == null) {
                return ERR_WRONG_STATE;
            }
            if (recordFile != null) {
                width = config.videoTargetWidth;
                height = config.videoTargetHeight;
                fps = config.videoTargetFps;
                bitrate = config.videoInitBitrateKbps;
            } else {
                width = pushConfig.videoWidth;
                height = pushConfig.videoHeight;
                fps = pushConfig.videoFps;
                bitrate = pushConfig.videoBitrateKbps;
            }
        }
        if (buffer == null || buffer.width <= 0 || buffer.height <= 0) {
            return ERR_INVALID_PARAM;
        }
        long now = SystemClock.elapsedRealtime();
        if (fps > 0 && now - lastFrameMs < 1000 / fps) {
            return 0;
        }
        lastFrameMs = now;
        Bitmap bitmap = Bitmap.createBitmap(buffer.width, buffer.height, Bitmap.Config.ARGB_8888);
        buffer.rgba.rewind();
        bitmap.copyPixelsFromBuffer(buffer.rgba);
        if (width > 0 && height > 0 && (width != buffer.width || height != buffer.height)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Higher bitrates keep more detail: 3000 kbps gives quality 60.
        bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(30, Math.min(90, bitrate / 50)), jpeg);
        byte[] frame = jpeg.toByteArray();
        synchronized (dataLock) {
            if (recordFile != null && !recordPaused) {
                writeRecord(recordFile, RECORD_VIDEO, frame);
            }
            if (segmentOut != null && !pushPaused) {
                writeRecord(segmentOut, RECORD_VIDEO, frame);
            }
        }
        return 0;
    }

    private static void writeRecord(DataOutputStream out, byte type, byte[] data) {
        try {
            out.writeByte(type);
            out.writeLong(SystemClock.elapsedRealtime());
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException e) {
            AryaManager.log(true, "write failed: " + e.getMessage());
        }
    }

    // ---- sound effects ----

    public void startSoundEffect(String path) {
        stopSoundEffect();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
            soundEffect = player;
        } catch (IOException | RuntimeException e) {
            player.release();
            AryaManager.log(true, "sound effect " + path + ": " + e.getMessage());
        }
    }

    public void stopSoundEffect() {
        if (soundEffect != null) {
            soundEffect.stop();
            soundEffect.release();
            soundEffect = null;
        }
    }

    /** Called by AryaManager.destroyArya: leaves the room and ends every run. */
    void uninit() {
        engine.post(new Runnable() {
            @Override
            public void run() {
                leaveNow();
            }
        });
        stopAudioRecording();
        stopLiveStream();
        synchronized (dataLock) {
            if (recordFile != null) {
                try {
                    recordFile.close();
                } catch (IOException ignored) {
                }
                recordFile = null;
            }
        }
        stopSoundEffect();
        thread.quitSafely();
    }
}
