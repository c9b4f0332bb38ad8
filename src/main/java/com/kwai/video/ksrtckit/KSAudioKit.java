/*
 * Records audio through one process-wide Arya engine and hands the encoded output to a caller's
 * listener. create returns the shared instance and, when it holds no engine, sets one up with
 * empty call and QoS observers. startAudioRecording wraps the listener in an AudioRecordingObserver,
 * stopAudioRecording ends the run, and destroy hands the engine back to AryaManager. Calls that
 * touch arya hold lock, so start, stop and destroy never interleave with each other.
 */
package com.kwai.video.ksrtckit;

import android.content.Context;

import com.kwai.video.arya.Arya;
import com.kwai.video.arya.AryaManager;
import com.kwai.video.arya.observers.AryaCallObserver;
import com.kwai.video.arya.observers.AryaQosObserver;
import com.kwai.video.arya.observers.AudioRecordingObserver;

import java.nio.ByteBuffer;

public class KSAudioKit {
    /**
     * Shared instance, created at most once, under the class monitor in create.
     */
    private static KSAudioKit instance;
    private Context context;
    private Arya arya;
    private Object lock = new Object();

    private KSAudioKit(Context context) {
        // Only the application context is kept, so the shared instance does not hold on to the
        // caller's Activity or Service.
        this.context = context.getApplicationContext();
    }

    public static KSAudioKit create(Context context) {
        synchronized (KSAudioKit.class) {
            if (instance == null) {
                instance = new KSAudioKit(context);
            }
        }
        instance.initArya();

        return instance;
    }

    private void initArya() {
        synchronized (lock) {
            // A later create keeps the engine in use; only after destroy is a new one made.
            if (arya == null) {
                arya = AryaManager.getInstance().createArya(context.getApplicationContext());
                arya.init(null, callObserver, qosObserver);
            }
        }
    }

    public void startAudioRecording(final KSAudioRecordListener recordListener) {
        synchronized (lock) {
            arya.startAudioRecording(new AudioRecordingObserver() {
                @Override
                public void onAudioEncoded(ByteBuffer buffer, int size) {
                    // With no listener the encoded buffers are dropped, while recording itself
                    // goes on.
                    if (recordListener != null) {
                        recordListener.onEncodedAudioData(buffer, size);
                    }
                }

                @Override
                public void onAudioRecordFinished(int error, int duration) {
                    // An error code of 0 marks a normal finish and reports the duration; any other
                    // value goes to onRecordError, so each finish reaches exactly one of the two
                    // callbacks.
                    if (error == 0) {
                        if (recordListener != null) {
                            recordListener.onRecordComplete(duration);
                        }
                    } else {
                        if (recordListener != null) {
                            recordListener.onRecordError(error);
                        }
                    }
                }
            });
        }
    }

    public void stopAudioRecording() {
        synchronized (lock) {
            // After destroy arya is null, so a late stop call does nothing.
            if (arya != null) {
                arya.stopAudioRecording();
            }
        }
    }

    public void destroy() {
        synchronized (lock) {
            AryaManager.getInstance().destroyArya(arya);
            arya = null;
        }
    }

    /**
     * Empty observer that exists only to be passed to arya.init.
     */
    private AryaQosObserver qosObserver = new AryaQosObserver() {
        @Override
        public void onQosEventUpdated(int type, String json) {

        }
    };

    private AryaCallObserver callObserver = new AryaCallObserver() {
        @Override
        public void onNotify(String userId, int code) {
        }

        @Override
        public void onMediaServerInfo(String channelId, String server, int port, boolean isRelay) {
        }
    };

    public interface KSAudioRecordListener {
        // 编码后的音频数据回调
        void onEncodedAudioData(ByteBuffer outputBuffer, int size);

        // 录制错误回调
        void onRecordError(int error);

        // 录制完成回调
        void onRecordComplete(int duration);
    }
}
