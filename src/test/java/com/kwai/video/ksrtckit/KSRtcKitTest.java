/*
 * Runs three kit jobs under Robolectric at SDK 35. KSAudioKit records from a ShadowAudioRecord
 * source and reports bytes and a duration. KSRtcKitRenderView turns a pushed I420 frame into a
 * Bitmap snapshot and keeps its session id. KSScreencastKit reports a wrong-state error when it is
 * stopped with no capture running. The microphone source set in the first test is static shadow
 * state, which is why the @After hook clears it after every test.
 */
package com.kwai.video.ksrtckit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;

import com.kwai.video.arya.Arya;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The RTC kit's jobs: recording the microphone, and snapshots of the remote video. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class KSRtcKitTest {

    @After
    public void clearMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void audioKitHandsOnTheMicrophoneAndReportsTheLength() throws Exception {
        // Each read fills the requested span with alternating samples, 1000 at even positions and
        // -1000 at odd ones, and returns the full size, so every read comes back full.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = (short) (i % 2 == 0 ? 1000 : -1000);
                }
                return size;
            }
        });
        final AtomicInteger bytes = new AtomicInteger();
        final AtomicInteger duration = new AtomicInteger(-1);
        // Five encoded callbacks are enough to show that data flows; the await further down gives
        // them five seconds to arrive.
        final CountDownLatch someAudio = new CountDownLatch(5);
        KSAudioKit kit = KSAudioKit.create(RuntimeEnvironment.getApplication());
        kit.startAudioRecording(new KSAudioKit.KSAudioRecordListener() {
            @Override
            public void onEncodedAudioData(ByteBuffer outputBuffer, int size) {
                // Read little-endian, the first short must be 1000, the first sample the source
                // wrote. So the test expects the callback's buffer to carry the microphone samples
                // as read, starting at index 0.
                assertEquals(1000, outputBuffer.order(java.nio.ByteOrder.LITTLE_ENDIAN).getShort(0));
                // The total is compared only after stop and destroy, so callbacks that arrive
                // after the latch opens still count toward it.
                bytes.addAndGet(size);
                someAudio.countDown();
            }

            @Override
            public void onRecordError(int error) {
            }

            @Override
            public void onRecordComplete(int d) {
                duration.set(d);
            }
        });
        assertTrue(someAudio.await(5, TimeUnit.SECONDS));
        // A second create (another caller) keeps the engine that is recording.
        assertSame(kit, KSAudioKit.create(RuntimeEnvironment.getApplication()));
        // Stopping should bring onRecordComplete with the duration, which is then checked against
        // bytes / 32. For example, 3200 bytes in all must give 100 ms; integer division drops any
        // part of a millisecond. The -1 start value fails the check if no completion ever came.
        kit.stopAudioRecording();
        kit.destroy();
        // 16 kHz mono 16-bit: 32 bytes a millisecond.
        assertEquals(bytes.get() / 32, duration.get());
    }

    @Test
    public void renderViewSnapshotsTheLastRemoteFrame() {
        KSRtcKitRenderView view = new KSRtcKitRenderView(RuntimeEnvironment.getApplication());
        // A 4x2 I420 frame of pure red in BT.601: Y 81, U 90, V 240.
        ByteBuffer frame = ByteBuffer.allocate(4 * 2 + 2 * 2);
        for (int i = 0; i < 8; i++) {
            frame.put(i, (byte) 81);
        }
        frame.put(8, (byte) 90).put(9, (byte) 90).put(10, (byte) 240).put(11, (byte) 240);
        // Y takes bytes 0 to 7 (4x2). U sits at 8 and 9 and V at 10 and 11, one chroma sample per
        // 2x2 block, giving 4*2 + 2*2 = 12 bytes. The trailing 3 is the session id that is read
        // back below.
        assertTrue(view.inputRemoteMedia(new KSRtcVideoFrame(frame, 4, 2, KSRtcVideoFrame.FORMAT_I420,
                KSRtcVideoFrame.COLOR_SPACE_BT601), 3));

        Bitmap snapshot = view.getPrevVideoFrame();
        assertEquals(4, snapshot.getWidth());
        int pixel = snapshot.getPixel(1, 1);
        // With BT.601 limited range, R = 1.164(81-16) + 1.596(240-128) ≈ 254. G = 75.7 -
        // 0.391(90-128) - 0.813(112) ≈ -0.5 and B = 75.7 + 2.018(90-128) ≈ -1, both clamped to 0.
        // That is why the bounds are a loose >250 and <5, which leave room for rounding. Pixel
        // (1,1) lies in the second row, which shares the U and V of the first.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 250 && Color.green(pixel) < 5 && Color.blue(pixel) < 5);
        assertEquals(3, view.getCurrentSessionId());

        // When its texture goes, the view is told to release it (nobody else does).
        SurfaceTexture texture = new SurfaceTexture(0);
        // The destroy call follows an available call for the same texture, in the order a
        // TextureView would use.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 4, 2);
        // Under TextureView's contract, true lets the texture be released automatically, while
        // false would leave release() to the client.
        assertTrue(view.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture));
    }

    @Test
    public void screencastStoppedBeforeAnyCaptureOnlyReportsNotRecording() throws Exception {
        // The temp file gives the builder a real, writable path to save to.
        File file = File.createTempFile("screencast", ".mp4");
        KSScreencastKit kit = new KSScreencastKit.Builder(RuntimeEnvironment.getApplication())
                .saveFilePath(file.getPath()).build();
        // The value stays 0 unless onError fires, so the equality check below also proves that the
        // listener was called.
        final AtomicInteger error = new AtomicInteger();
        kit.setScreencastListener(new KSScreencastKit.ScreencastListener() {
            @Override
            public void onError(int err, String msg) {
                error.set(err);
            }
        });
        // Without a projection nothing starts; the stop that follows has no capture to end.
        kit.start(null);
        kit.stop();
        assertEquals(Arya.ERR_WRONG_STATE, error.get());
        kit.release();
    }
}
