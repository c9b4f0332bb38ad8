/*
 * Plays PCM audio that the native layer supplies, through an Android AudioTrack driven by a
 * dedicated high-priority thread. The calls must come in order: initPlayout sizes a direct
 * ByteBuffer, hands it to the native side and creates a streaming 16-bit track; startPlayout then
 * starts AudioTrackThread; stopPlayout joins that thread and releases the track. Each loop pass
 * asks the native side for one 10 ms frame, writes it from the shared buffer and rewinds the
 * buffer. Device routing and volume queries go through the same track or the AudioManager taken
 * from the application context.
 */
package com.kwai.video.stannis.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Process;

import com.kwai.video.stannis.utils.ContextUtils;
import com.kwai.video.stannis.utils.Log;
import com.kwai.video.stannis.utils.PlatformCapability;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * AudioTrack播放类
 */
class AudioDeviceJavaAudioTrack {

  private static final String TAG = "AudioDeviceAudioTrack";
  private static final boolean DEBUG = false;

  /**
   * 每个pcm采样的位数
   */
  private static final int BITS_PER_SAMPLE = 16;
  private static final int CALLBACK_BUFFER_SIZE_MS = 10;
  /**
   * With 10 ms callbacks this is 100, so sampleRate / BUFFERS_PER_SECOND is the number of samples
   * per channel in one frame, e.g. 480 at 48000 Hz.
   */
  private static final int BUFFERS_PER_SECOND = 1000 / CALLBACK_BUFFER_SIZE_MS;

  // AudioDeviceJavaAudioTrack
  private final long nativeAudioTrack;
  private final AudioManager audioManager;
  // Byte buffer used to transfer PCM frames between java and native level.
  private ByteBuffer byteBuffer;

  // AudioTrack thread
  private AudioTrackThread audioThread;

  // AudioTrack
  // 播放pcm数据
  private AudioTrack audioTrack;

  // PCM data write size bytes (one frame)
  private int byteBufferSize;

  private FileOutputStream stream;

  /**
   * Stores the native handle that every native call passes back; no AudioTrack exists until
   * initPlayout.
   */
  AudioDeviceJavaAudioTrack(long nativeAudioTrack) {
    this.audioTrack = null;
    this.audioThread = null;
    Log.d(TAG, "ctor" + PlatformCapability.getThreadInfo());
    this.nativeAudioTrack = nativeAudioTrack;
    audioManager =
            (AudioManager) ContextUtils.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
  }

  /**
   * Returns null below API 23 (M), where AudioManager.getDevices is not available, so callers must
   * handle null; getAudioInputDevices below works the same way.
   */
  AudioDeviceInfo[] getAudioOutputDevices() {
    final AudioDeviceInfo[] devices_total;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // builtin device
      devices_total = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
    } else {
      return null;
    }
    return devices_total;
  }

  AudioDeviceInfo[] getAudioInputDevices() {
    final AudioDeviceInfo[] devices_total;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // builtin device
      devices_total = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
    } else {
      return null;
    }
    return devices_total;
  }

  /**
   * Returns false below API 23, before initPlayout has created a track and after stopPlayout has
   * released it; otherwise it returns the result of setPreferredDevice.
   */
  boolean setAudioDevice(AudioDeviceInfo device) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && audioTrack != null) {
      boolean ret = audioTrack.setPreferredDevice(device);
      if (!ret) {
        Log.d(TAG, "[AudioTrack] setPreferredDevice failed");
      }
      return ret;
    }
    return false;
  }

  AudioDeviceInfo getAudioDevice() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && audioTrack != null) {
      return audioTrack.getRoutedDevice();
    }
    return null;
  }

  /**
   * Must run before startPlayout. Calling it again while a track still exists fails the assertion
   * below with an AssertionError. It returns false when the constructor throws or when the new
   * track is not initialized and stopped.
   */
  boolean initPlayout(int sampleRate, int channels, int audioStreamType) {
    Log.d(TAG, "initPlayout(sampleRate=" + sampleRate + ", channels="
            + channels + ")");

    // Any channel count other than 2 is played as mono, but channels is still used unchanged for
    // the buffer size and the native config.
    int format_channels = (channels == 2)
            ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;

    // Get min write buffer size in bytes
    int min_buf_size = AudioTrack.getMinBufferSize(sampleRate, format_channels,
            AudioFormat.ENCODING_PCM_16BIT);

    // The doubled value is both the AudioTrack's internal buffer size and the bound used below. A
    // negative error code from getMinBufferSize stays negative after doubling.
    min_buf_size *= 2;

    Log.d(TAG, "AudioTrack.getMinBufferSize: " + min_buf_size);

    // DirectBuffer for playback PCM data
    // data size : (sampleRate/NumberOfBuffers) * bytes_per_sample * channels
    // Callback size is always 10ms.
    byteBufferSize = channels * (BITS_PER_SAMPLE / 8) * (sampleRate / BUFFERS_PER_SECOND);

    int bytePerframe = byteBufferSize;

    // Example: at 48000 Hz stereo, bytePerframe is 2*2*480 = 1920; if min_buf_size is 7680, the
    // buffer is min(1920, 7680)*2 = 3840 bytes, which is room for two frames while the thread
    // writes one.
    byteBufferSize = Math.min(bytePerframe, min_buf_size) * 2;

    // getMinBufferSize returns a negative error code for unsupported parameters; Math.min then
    // yields a negative size, so the buffer falls back to one frame and allocateDirect never gets
    // a negative capacity.
    if (byteBufferSize < 0) {
      byteBufferSize = bytePerframe;
      Log.w(TAG, "sample_rate=" + sampleRate + ", format_channels=" + format_channels +
              ", min_buf_size=" + min_buf_size + ", byteBufferSize force set to " + byteBufferSize);
    }
    byteBuffer = ByteBuffer.allocateDirect(byteBufferSize);
    Log.d(TAG, "byteBuffer.capacity: " + byteBuffer.capacity());

    // The native side receives this same direct buffer together with the rate and channel count,
    // so this has to happen before the thread asks for playout data.
    nativeSetPlayerConfig(nativeAudioTrack, byteBuffer, sampleRate, channels);

    // Create an [AudioTrack] object
    assertTrue(audioTrack == null);

    try {
      audioTrack = new AudioTrack(audioStreamType, sampleRate, format_channels,
              AudioFormat.ENCODING_PCM_16BIT, min_buf_size, AudioTrack.MODE_STREAM);
    } catch (IllegalArgumentException e) {
      Log.d(TAG, e.getMessage());
      return false;
    }

    // A track that fails this check stays assigned; stopPlayout still releases it.
    if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED ||
            audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
      Log.e(TAG, "AudioTrack wrong status:" + audioTrack.getState() + ", playState:" +
              audioTrack.getPlayState());
      return false;
    }

    return true;
  }

  /**
   * Requires a track from initPlayout and no running thread, otherwise it throws an
   * AssertionError. Playback starts on the new thread, so true only means the thread was started.
   */
  boolean startPlayout() {
    Log.d(TAG, "startPlayout");
    assertTrue(audioTrack != null);
    assertTrue(audioThread == null);

    audioThread = new AudioTrackThread("AudioTrackJavaThread");

    audioThread.start();

    return true;
  }

  /**
   * Joining first lets the thread finish its last write, stop and flush before release. The method
   * can be called again, or without a prior start.
   */
  boolean stopPlayout() {
    Log.d(TAG, "stopPlayout");
    if (audioThread != null) {
      // Stop the AudioTrack thread.
      audioThread.joinThread();
      audioThread = null;
    }

    if (audioTrack != null) {
      audioTrack.release();
      audioTrack = null;
    }
    return true;
  }

  /**
   * Mirrors the thread's keepAlive flag, which turns false after joinThread or after a write
   * returns ERROR_INVALID_OPERATION.
   */
  boolean isPlaying() {
    if (audioThread != null) {
      return audioThread.keepAlive;
    } else {
      return false;
    }
  }

  // 音量系统音量最大值
  private int getStreamMaxVolume() {
    Log.d(TAG, "getStreamMaxVolume");
    assertTrue(audioManager != null);
    return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  }

  // 设置音量
  private boolean setStreamVolume(int volume) {
    // Always sets STREAM_MUSIC with no flags, whatever stream type initPlayout used; on
    // fixed-volume devices it changes nothing and returns false.
    Log.d(TAG, "setStreamVolume(" + volume + ")");
    assertTrue(audioManager != null);
    if (isVolumeFixed()) {
      Log.e(TAG, "The device implements a fixed volume policy.");
      return false;
    }
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    return true;
  }

  /**
   * Lollipop(5.0) 及以上可查询设备是否固定音量
   * 音量固定时，播放器再设置音量无效
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private boolean isVolumeFixed() {
    // Below Lollipop fixed volume cannot be queried, so it is treated as not fixed.
    if (!PlatformCapability.runningOnLollipopOrHigher()) {
      return false;
    }
    return audioManager.isVolumeFixed();
  }

  private int getStreamVolume() {
    Log.d(TAG, "getStreamVolume");
    assertTrue(audioManager != null);
    return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
  }

  /**
   * keepAlive is volatile so that a false value written by joinThread's caller is seen by the loop
   * in run.
   */
  private class AudioTrackThread extends Thread {
    // 暂停关键字
    private volatile boolean keepAlive = true;

    public AudioTrackThread(String name) {
      super(name);
    }

    @Override
    public void run() {
      Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
      Log.d(TAG, "AudioTrackThread" + PlatformCapability.getThreadInfo());
      try {
        audioTrack.play();
      } catch (IllegalStateException e) {
        Log.e(TAG, "AudioTrack.play failed: " + e.getMessage());
        return;
      }

      // One 10 ms frame, computed from the track's actual channel count and rate, so it matches
      // bytePerframe from initPlayout: 1920 bytes at 48 kHz stereo.
      final int sizeInBytes = audioTrack.getChannelCount() * (BITS_PER_SAMPLE / 8) * (
              audioTrack.getSampleRate() / BUFFERS_PER_SECOND);

      while (keepAlive) {
        // If the track has left the playing state, the thread waits 50 ms and calls play again.
        // Failures are only logged, so the loop keeps retrying until keepAlive is cleared.
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
          Log.e(TAG, "AudioTrackThread state error: " + audioTrack.getPlayState());
          try {
            Thread.sleep(50);
            audioTrack.play();
            Log.w(TAG, "AudioTrackThread try restart: " + audioTrack.getPlayState());
          } catch (InterruptedException e) {
            Log.e(TAG, "AudioTrackThread InterruptedException: " + e.getMessage());
          } catch (RuntimeException e) {
            Log.w(TAG, "AudioTrackThread try restart failed: " + audioTrack.getPlayState());
          }
        } else {
          // Requests sizeInBytes of playout data for the shared buffer; the assertion then
          // requires at least that many bytes from the buffer's current position.
          nativeGetPlayoutData(nativeAudioTrack, sizeInBytes);
          assertTrue(sizeInBytes <= byteBuffer.remaining());

          int bytesWrite = 0;

          if (PlatformCapability.runningOnLollipopOrHigher()) {
            bytesWrite = writeOnLollipop(
                    audioTrack,
                    byteBuffer,
                    sizeInBytes
            );
          } else {
            bytesWrite = writePreLollipop(
                    audioTrack,
                    byteBuffer,
                    sizeInBytes
            );
          }


          // A short write drops the frame and is logged; only ERROR_INVALID_OPERATION ends the
          // loop.
          if (bytesWrite != sizeInBytes) {
            Log.e(TAG, "AudioTrack.write failed: " + bytesWrite);
            if (bytesWrite == AudioTrack.ERROR_INVALID_OPERATION) {
              keepAlive = false;
            }
          }

          // Writing a ByteBuffer advances its position, so rewinding puts it back to 0 and the
          // next frame is read from the start.
          byteBuffer.rewind();
        }
      }

      // Stopping and flushing leave the track stopped and empty, which is what stopPlayout expects
      // before release.
      try {
        audioTrack.stop();
      } catch (IllegalStateException e) {
        Log.e(TAG, "AudioTrack.stop failed: " + e.getMessage());
      }
      assertTrue(audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED);
      audioTrack.flush();
    }


    private int writeOnLollipop(AudioTrack audioTrack, ByteBuffer audioData, int sizeInBytes) {
      return audioTrack.write(audioData, sizeInBytes, AudioTrack.WRITE_BLOCKING);
    }

    private int writePreLollipop(AudioTrack audioTrack, ByteBuffer audioData, int sizeInBytes) {
      return audioTrack.write(audioData.array(), audioData.arrayOffset(), sizeInBytes);
    }

    /**
     * Clears keepAlive, then joins again after every interrupt, so the caller returns only after
     * the loop's last blocking write and the stop/flush have finished.
     */
    public void joinThread() {
      keepAlive = false;
      while (isAlive()) {
        try {
          join();
        } catch (InterruptedException e) {
          // Ignore.
        }
      }
    }
  }

  /**
   * Both native methods take the handle given to the constructor as their first argument.
   */
  private native void nativeSetPlayerConfig(long nativeAudioTrack,
                                            ByteBuffer audioDeviceBuffer, int sample_rate, int channels);

  private native void nativeGetPlayoutData(long nativeAudioTrack, int length);

  private static void assertTrue(boolean condition) {
    if (!condition) {
      throw new AssertionError("Expected condition to be true");
    }
  }
}
