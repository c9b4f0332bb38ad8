/*
 * Part of the stand-in for the Arya native engine (no jar exists): captures the microphone as
 * 16 kHz mono 16-bit PCM in 20 ms frames on its own thread, paced to real time, and measures a
 * frame's level on the 0..100 scale the engine reports (-60 dBFS and below is 0, full scale 100).
 */
package com.kwai.video.arya;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

final class MicCapture {
    static final int SAMPLE_RATE = 16000;
    static final int FRAME_SAMPLES = SAMPLE_RATE / 50;
    private static final long FRAME_MS = 20;

    interface Sink {
        void onPcm(short[] pcm, int samples);
    }

    private AudioRecord record;
    private Thread thread;
    private volatile boolean running;

    /** False when the microphone can't be opened (no permission, busy, no device). */
    synchronized boolean start(final Sink sink) {
        if (running) {
            return true;
        }
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, FRAME_SAMPLES * 4));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                record = null;
                return false;
            }
            record.startRecording();
        } catch (RuntimeException e) {
            record = null;
            return false;
        }
        running = true;
        final AudioRecord source = record;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] frame = new short[FRAME_SAMPLES];
                // Real time (not SystemClock, which a test host may run on a fake clock).
                long next = System.nanoTime();
                while (running) {
                    int n = source.read(frame, 0, frame.length);
                    if (n < 0) {
                        break;
                    }
                    if (n > 0) {
                        sink.onPcm(frame, n);
                    }
                    next += FRAME_MS * 1000000;
                    long waitMs = (next - System.nanoTime()) / 1000000;
                    if (waitMs > 0) {
                        try {
                            Thread.sleep(waitMs);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }
        }, "arya-mic");
        thread.start();
        return true;
    }

    synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        try {
            thread.join(500);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        record.stop();
        record.release();
        record = null;
        thread = null;
    }

    boolean isRunning() {
        return running;
    }

    static int level(short[] pcm, int samples) {
        if (samples <= 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            sum += (double) pcm[i] * pcm[i];
        }
        double rms = Math.sqrt(sum / samples) / 32768.0;
        if (rms <= 0) {
            return 0;
        }
        double db = 20 * Math.log10(rms);
        return (int) Math.round(Math.max(0, Math.min(100, (db + 60) * 100 / 60)));
    }
}
