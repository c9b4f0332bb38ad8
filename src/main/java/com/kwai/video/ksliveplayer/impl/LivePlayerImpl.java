/*
 * Wraps one native live-stream player behind the public player interface. The constructor loads
 * remote config and turns the play source (a manifest, several URLs or one URL) into a URL
 * provider. It then builds the player and starts a state machine that sends critical errors back
 * into handlePlayerError. Anonymous listener fields turn player callbacks into public event codes,
 * QoS log events and figures in playerStats; several of them post to the main looper before
 * reaching app listeners. Every source change, and every critical error while another URL remains,
 * goes through rebuildPlayer, which carries surface, volume and wall clock over to a freshly
 * prepared player. Most access to mediaPlayer is guarded by lock.
 */
package com.kwai.video.ksliveplayer.impl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.player.KwaiPlayerConfig;
import com.kwai.player.debuginfo.model.KwaiPlayerDebugInfo;
import com.kwai.video.cache.AcCallBackInfo;
import com.kwai.video.cache.AwesomeCacheCallback;
import com.kwai.video.hodor.HodorConfig;
import com.kwai.video.ksliveplayer.KSLiveManifest;
import com.kwai.video.ksliveplayer.KSLivePlayer;
import com.kwai.video.ksliveplayer.KSLivePlayerBuilder;
import com.kwai.video.ksliveplayer.KSLiveVideoContext;
import com.kwai.video.ksliveplayer.KSPlayerReleasePool;
import com.kwai.video.ksliveplayer.LiveTextureView;
import com.kwai.video.ksliveplayer.UseLastQualityTypeHelper;
import com.kwai.video.ksliveplayer.model.AdaptiveConfig;
import com.kwai.video.ksliveplayer.model.LiveConfig;
import com.kwai.video.ksliveplayer.model.LiveManifestData;
import com.kwai.video.ksliveplayer.model.ManifestStreamGroup;
import com.kwai.video.ksliveplayer.model.StreamVariant;
import com.kwai.video.ksliveplayer.source.StreamUrlProvider;
import com.kwai.video.ksliveplayer.util.NetworkUtils;
import com.kwai.video.ksliveplayer.util.QosJsonUtils;
import com.kwai.video.ksliveplayer.log.KSLivePlayerLogger;
import com.kwai.video.ksliveplayer.log.LiveEventLogger;
import com.kwai.video.ksliveplayer.log.PlayerStatsRecorder;
import com.kwai.video.player.IKwaiMediaPlayer;
import com.kwai.video.player.IMediaPlayer;
import com.kwai.video.player.kwai_player.AspectAwesomeCache;
import com.kwai.video.player.kwai_player.KwaiMediaPlayer;
import com.kwai.video.player.kwai_player.KwaiPlayerLiveBuilder;
import com.kwai.video.player.kwai_player.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayerImpl implements TextureView.SurfaceTextureListener, KSLivePlayer {

  /**
   * Key for the remote config lookup in loadConfig; the returned JSON must hold the serialized
   * LiveConfig as a string under configJsonKey.
   */
  private final String moduleName = "ksliveplayer";
  private final String configJsonKey = "config";
  /**
   * Property name under which app-supplied extra QoS JSON is attached in reportQos, only when it
   * is non-empty and valid JSON.
   */
  private final String qosExtraKey = "qos_extra";
  /**
   * Marks the state machine prepared before telling the app, so later error handling sees the
   * prepared state. notifyPlayStarted then emits event 106 only if a URL switch was in progress.
   */
  private IMediaPlayer.OnPreparedListener mediaPreparedListener = new IMediaPlayer.OnPreparedListener() {
    @Override
    public void onPrepared(IMediaPlayer mp) {
      playerStateMachine.setPrepared(true);
      if (onPreparedListener != null) {
        onPreparedListener.onPrepared();
      }
      notifyPlayStarted();
    }
  };
  private Context context;
  /**
   * Only one of multiPlayUrls, dataSource and dataManifest is meant to drive playback; sourceType
   * records which one, and each refresh method nulls the other two.
   */
  private List<String> multiPlayUrls;
  private String dataSource;
  private String dataManifest;
  private KSLivePlayer.OnPreparedListener onPreparedListener;
  private KSLivePlayer.OnEventListener eventListener = null;
  private KSLivePlayer.OnErrorListener errorListener = null;
  private KSLivePlayer.OnLiveDataListener liveDataListener = null;
  private KSLivePlayer.OnVideoSizeChangedListener videoSizeListener = null;
  private KSLivePlayer.OnLiveVoiceCommentListener voiceCommentListener = null;
  private String liveManifestConfig;
  private KSLivePlayer.OnQosStatListener qosStatListener;
  /**
   * Stops the live stat timer on every error, critical or not, so no further periodic QoS comes
   * from the failing player. Critical errors are given to the state machine and return true. Other
   * errors go straight to the app listener on the calling thread and return false.
   */
  private IMediaPlayer.OnErrorListener mediaErrorListener = new IMediaPlayer.OnErrorListener() {
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
      if (mediaPlayer != null) {
        mediaPlayer.stopLiveStatTimerImmediately();
      }
      if (Util.isCriticalErrorInMediaPlayer(what, extra)) {
        // Detached so the failing player cannot report again; a rebuilt player gets this listener
        // anew in createPlayer.
        iMediaPlayer.setOnErrorListener(null);

        {
          playerStateMachine.onCriticalError(what,extra);
        }
        return true;
      } else {
        if (errorListener != null) {
          errorListener.onError(what, extra);
        }
        return false;
      }
    }
  };
  private IMediaPlayer.OnLiveEventListener mediaLiveEventListener = new IMediaPlayer.OnLiveEventListener() {
    @Override
    public void onLiveEventChange(byte[] data) {
      if (liveDataListener != null) {
        liveDataListener.onLiveData(data);
      }
    }
  };

  /**
   * Caches the decoded size for getVideoWidth/getVideoHeight and the effective-area getters, and
   * resizes the texture view before forwarding to the app.
   */
  private IMediaPlayer.OnVideoSizeChangedListener mediaVideoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarW, int sarH) {
      videoWidth = width;
      videoHeight = height;
      if (textureView != null) {
        textureView.setVideoSize(width, height);
      }
      if (videoSizeListener != null) {
        videoSizeListener.onVideoSizeChanged(width, height);
      }
    }
  };
  private IMediaPlayer.OnLiveVoiceCommentListener mediaVoiceListener = new IMediaPlayer.OnLiveVoiceCommentListener() {
    @Override
    public void onLiveVoiceCommentChange(IMediaPlayer iMediaPlayer, String comment) {
      if (voiceCommentListener != null) {
        voiceCommentListener.onLiveVoiceComment(comment);
      }
    }
  };

  /**
   * Maps player info codes to public event codes: 3 becomes 100 (only outside preload), 10002
   * becomes 101, 701 becomes 102 and 702 becomes 103. Code 10102 only updates videoArea. Other
   * codes leave eventCode at -1, so nothing is forwarded. The app listener is called directly
   * here, not through mainHandler, and false is always returned.
   */
  private IMediaPlayer.OnInfoListener mediaInfoListener = new IMediaPlayer.OnInfoListener() {
    @Override
    public boolean onInfo(IMediaPlayer player, int what, int extra) {
      int eventCode = -1;
      switch (what) {
        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
          // first frame; while preloading it is reported from onVideoFrameRender instead
          if (!isPreload) {
            eventCode = 100;
            // The cached size is applied again at first frame so the view's aspect matches even if
            // the size callback came earlier.
            if(textureView!=null){
              textureView.setVideoSize(videoWidth,videoHeight);
            }
            // Records first-frame timing, then folds it into the accumulated stats.
            playerStats.onFirstFrame();
            playerStats.accumulate();
          }
          break;
        case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
          eventCode = 101;
          break;
        case 10102:
          videoArea.onStateChanged(extra);
          break;
        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
          eventCode = 102;
          break;
        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
          eventCode = 103;
          break;
        default:
          break;
      }
      if (eventListener != null) {
        if (eventCode > 0) {
          eventListener.onEvent(eventCode, extra);
        }
      }
      return false;
    }
  };
  /**
   * reportQos adds retry_cnt, retry_reason and is_preload to jsonObject before logging, so the app
   * listener receives the same object with those fields added.
   */
  private IMediaPlayer.OnQosStatListener mediaQosListener = new IMediaPlayer.OnQosStatListener() {
    @Override
    public void onQosStat(final IMediaPlayer iMediaPlayer, final JSONObject jsonObject) {
      reportQos(jsonObject, false);
      if (qosStatListener != null) {
        qosStatListener.onQosStat(jsonObject);
      }
    }
  };

  /**
   * Adaptive QoS is only logged, under its own event name; it is not forwarded to qosStatListener.
   */
  private IMediaPlayer.OnLiveAdaptiveQosStatListener mediaAdaptiveQosListener = new IMediaPlayer.OnLiveAdaptiveQosStatListener() {
    @Override
    public void onLiveAdaptiveQosStat(final IMediaPlayer player, JSONObject qosJson) {
      reportQos(qosJson, true);
    }
  };
  /**
   * Feeds side-channel stream info into videoArea and, in preload mode, stands in for the
   * first-frame info event.
   */
  private IKwaiMediaPlayer.OnLiveInterActiveListener interactiveListener = new IKwaiMediaPlayer.OnLiveInterActiveListener() {
    @Override
    public void onTsptInfo(byte[] data, int type) {
      videoArea.parseLiveInfo(data, type);
    }

    @Override
    public void onVideoFrameRender(long tsNs) {
      // In preload mode the first frame counts only after setEnterTimeForPreload has set
      // preloadReady, and only once per player; refresh methods clear frameRendered. The resize
      // and event 100 are posted to the main thread.
      if (isPreload && preloadReady && !frameRendered) {
        KSLivePlayerLogger.d("KSLivePlayer", "onVideoFrameRender called onEvent: " + (eventListener != null ? "true" : "false"));
        frameRendered = true;
        playerStats.onFirstFrame();
        playerStats.accumulate();
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if(textureView!=null){
              textureView.setVideoSize(videoWidth,videoHeight);
            }
            if(eventListener!=null){
              eventListener.onEvent(100, 0);
            }
          }
        });
      }
    }

    @Override
    public void onParseAdSei(long tsNs, int type, String raw_sei) {

    }
  };

  /**
   * Survives player rebuilds: intermediate figures from each replaced player are accumulated here,
   * and reportFinalStats reports the total on release.
   */
  private PlayerStatsRecorder playerStats;

  private AdaptiveConfig adaptiveConfig;
  private LiveConfig liveConfig;
  /**
   * -1 until a manifest default variant or a caller choice sets it; setLiveAdaptiveSwitchIndex
   * keeps it within -1..5.
   */
  private int currentAdaptiveIndex = -1;
  private StreamUrlProvider streamUrlProvider;
  private VideoAreaState videoArea;
  private IKwaiMediaPlayer mediaPlayer;
  private Surface surface;
  /**
   * Guards replacement and release of mediaPlayer and most calls on it, so callers never use a
   * player that another thread is swapping out.
   */
  private Object lock = new Object();
  /**
   * Left and right volume from setVolume; createPlayer passes them to every rebuilt player.
   */
  private float leftVolume = 1.0f;
  private float rightVolume = 1.0f;
  private long playStartTime;
  private boolean isPreload = false;
  /**
   * False only for a preload player until setEnterTimeForPreload; it gates the preload first-frame
   * event and the final stats report.
   */
  private volatile boolean preloadReady = false;
  private volatile boolean frameRendered = false;
  /**
   * Local time when the wall clock was last given, so createPlayer can advance it. For example,
   * 1,000,000 given 2,500 ms before a rebuild becomes 1,002,500.
   */
  private long wallClockSetTime = -1;
  private long wallClockTime = -1;
  private int videoWidth;
  private int videoHeight;
  private SourceType sourceType;
  private Handler mainHandler;
  /**
   * Used only for the first player; createPlayer then forces it true so rebuilt players start on
   * their own once prepared.
   */
  private boolean startOnPrepared;
  private KSLiveVideoContext liveVideoContext;

  private LiveTextureView textureView;
  private SurfaceTexture surfaceTexture;

  @Override
  public void setOnPreparedListener(OnPreparedListener listener) {
    onPreparedListener = listener;
  }

  @Override
  public void setOnEventListener(OnEventListener listener) {
    eventListener = listener;
  }

  @Override
  public void setOnErrorListener(OnErrorListener listener) {
    errorListener = listener;
  }

  @Override
  public void setOnLiveDataListener(OnLiveDataListener listener) {
    liveDataListener = listener;
  }

  @Override
  public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    videoSizeListener = listener;
  }

  @Override
  public void setOnLiveVoiceCommentListener(OnLiveVoiceCommentListener listener) {
    voiceCommentListener = listener;
  }

  @Override
  public void setOnQosStatListener(OnQosStatListener listener) {
    qosStatListener = listener;
  }

  /**
   * Ignored unless the current source is a manifest. The index is clamped, so 9 becomes 5 and -4
   * becomes -1, then recorded for later sessions and kept in currentAdaptiveIndex. createPlayer
   * applies it again to any rebuilt player.
   */
  @Override
  public void setLiveAdaptiveSwitchIndex(int index) {
    if (TextUtils.isEmpty(dataManifest)) {
      return;
    }
    index = Math.min(5, Math.max(-1, index));
    UseLastQualityTypeHelper.recordIfNeed(liveManifest, index);
    currentAdaptiveIndex = index;
    synchronized (lock) {
      if (mediaPlayer != null) {
        mediaPlayer.setLiveManifestSwitchMode(index);
      }
    }
  }

  /**
   * Area sizes are in thousandths of the video size. With width 1280 and areaWidth 500, the result
   * is 1280 * 0.5 = 640. The compound assignment truncates back to int. A liveType of 0 means the
   * whole frame.
   */
  @Override
  public int getEffectiveAreaWidth() {
    int w = getVideoWidth();
    if (videoArea != null && videoArea.liveType != 0) {
      w *= videoArea.areaWidth * 1f / 1000;
    }
    return w;
  }

  @Override
  public int getEffectiveAreaHeight() {
    int h = getVideoHeight();
    if (videoArea != null && videoArea.liveType != 0) {
      h *= videoArea.areaHeight * 1f / 1000;
    }
    return h;
  }

  @Override
  public int getCurrentLiveAdaptiveIndex() {
    return currentAdaptiveIndex;
  }

  /**
   * A non-positive time means now. The new start time is pushed into the context, the stats and
   * the current player's QoS JSON. preloadReady lets the first-frame event and final stats go
   * ahead. Because createPlayer disabled QoS for preload players, the stat timer is started here
   * with the same 10-second settings.
   */
  @Override
  public void setEnterTimeForPreload(long enterTimeMs) {
    liveVideoContext.clickTimeMs = enterTimeMs <= 0 ? System.currentTimeMillis() : enterTimeMs;
    playStartTime = liveVideoContext.clickTimeMs;
    playerStats.setVideoContext(liveVideoContext);
    if (mediaPlayer != null) {
      attachQosJson(mediaPlayer);
    }
    preloadReady = true;
    synchronized (lock) {
      if (mediaPlayer != null && isPreload) {
        KwaiPlayerConfig.Builder builder = new KwaiPlayerConfig.Builder();
        builder.setMaxBufferDuration(10000);
        builder.setQosDuration(10000);
        builder.setEnableQos(true);
        mediaPlayer.startLiveStatTimer(builder.build());
      }
    }
  }

  /**
   * Stored as well as applied, so createPlayer attaches it to every rebuilt player.
   */
  @Override
  public void setSurface(Surface surface) {
    synchronized (lock) {
      this.surface = surface;
      if (mediaPlayer != null) {
        mediaPlayer.setSurface(surface);
      }
    }
  }

  /**
   * Registers this object for surface callbacks. If the view already has a texture, a Surface is
   * made at once; otherwise onSurfaceTextureAvailable does it later. With no player yet, the
   * texture is only remembered.
   */
  @Override
  public void setLiveTextureView(LiveTextureView lTextureView) {
    textureView = lTextureView;
    if (textureView == null) {
      return;
    }
    textureView.setSurfaceTextureListener(this);
    surfaceTexture = textureView.getSurfaceTexture();
    if (surfaceTexture != null && mediaPlayer != null) {
      surface = new Surface(surfaceTexture);
      mediaPlayer.setSurface(surface);
    }
  }

  @Override
  public void setVideoScaleMode(int scaleMode) {
    if (textureView != null) {
      textureView.setVideoScalingMode(scaleMode);
    }
  }

  @Override
  public boolean isPlaying() {
    synchronized (lock) {
      if (mediaPlayer != null) {
        return mediaPlayer.isPlaying();
      }
      return false;
    }
  }

  @Override
  public int getVideoWidth() {
    return videoWidth;
  }

  @Override
  public int getVideoHeight() {
    return videoHeight;
  }

  @Override
  public KSLiveManifest getLiveManifestDetail() {
    return liveManifest;
  }

  @Override
  public void setVolume(float leftVolume, float rightVolume) {
    synchronized (lock) {
      this.leftVolume = leftVolume;
      this.rightVolume = rightVolume;
      if (mediaPlayer != null) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
      }
    }
  }

  /**
   * Order matters: playerStats must exist before initConfigs because applyManifest writes the
   * stream id to it. initConfigs must run before createPlayer, which reads liveConfig and
   * streamUrlProvider. At least one source is required, and dataSource and dataManifest are
   * mutually exclusive. Multiple URLs may accompany either one: manifest wins, then multiple URLs,
   * then the single URL.
   */
  public LivePlayerImpl(KSLivePlayerBuilder builder) {
    this.context = builder.mContext;
    this.dataSource = builder.mDataSource;
    this.dataManifest = builder.mDataManifest;
    this.startOnPrepared = builder.mStartOnPrepared;
    this.isPreload = builder.mIsPreload;
    this.preloadReady = !isPreload;
    if (builder.mMultiPlayUrls != null && !builder.mMultiPlayUrls.isEmpty()) {
      // Empty entries are removed from the builder's own list in place. A list holding only empty
      // strings ends up empty and fails the check below unless another source is set.
      this.multiPlayUrls = filterEmptyUrls(builder.mMultiPlayUrls);
    }
    if (context == null || (TextUtils.isEmpty(this.dataManifest) && TextUtils.isEmpty(dataSource)
        && (this.multiPlayUrls == null || this.multiPlayUrls.isEmpty()))) {
      throw new IllegalArgumentException("Wrong Input Arguments! Context and play url can't be null!");
    }

    if (!TextUtils.isEmpty(this.dataSource) && !TextUtils.isEmpty(this.dataManifest)) {
      throw new IllegalArgumentException("Wrong Input Arguments! DataSource and DataManifest can't be set at same time!");
    }
    if (!TextUtils.isEmpty(this.dataManifest)) {
      this.sourceType = SourceType.kManifest;
    } else if (this.multiPlayUrls != null && !this.multiPlayUrls.isEmpty()) {
      this.sourceType = SourceType.kMultiUrl;
    } else {
      this.sourceType = SourceType.kSingleUrl;
    }
    videoArea = new VideoAreaState();
    liveVideoContext = builder.mLiveVideoContext;
    liveManifestConfig = builder.mLiveManifestConfig;
    UseLastQualityTypeHelper.enable(builder.mEnableUseLastSelectQualityType);
    if (liveVideoContext == null) {
      liveVideoContext = new KSLiveVideoContext();
    }
    // A missing or non-positive click time falls back to construction time; it becomes
    // play_start_time in QoS reports.
    if (liveVideoContext.clickTimeMs <= 0) {
      liveVideoContext.clickTimeMs = System.currentTimeMillis();
    }
    playStartTime = liveVideoContext.clickTimeMs;
    playerStats = new PlayerStatsRecorder();
    playerStats.setPreload(isPreload);
    playerStats.setVideoContext(liveVideoContext);
    playerStats.setDomain(liveVideoContext.liveStreamHost);
    streamUrlProvider = new StreamUrlProvider();
    mainHandler = new Handler(Looper.getMainLooper());
    initConfigs();
    mediaPlayer = createPlayer();
    // Created after the first player, so the null check at the end of createPlayer skips setPlayer
    // during construction; this constructor hands the player over instead. Later rebuilds go
    // through setPlayer.
    playerStateMachine = new PlayerStateMachine(mediaPlayer);
    playerStateMachine.setAdaptiveConfig(this.adaptiveConfig);
    // Critical errors seen by the state machine come back through this listener into
    // handlePlayerError, which either switches URL or reports failure.
    playerStateMachine.setPlayerStateListener(new PlayerStateMachine.PlayerStateListener() {
      @Override
      public void onError(final int errorCode, int errorType) {
         handlePlayerError(errorCode,errorType);
      }
    });
    playerStateMachine.start();
    // Static setter, so the key applies process-wide each time a player is constructed.
    KwaiMediaPlayer.setPlayerNativeDebugInfoAuthKey("KwaiGiveMe");
  }

  /**
   * The index advances only when an entry is kept, because remove shifts the rest left. For
   * example, a, "", b: index 0 is kept, index 1 is removed and the bound drops to 2, then b at
   * index 1 is kept, giving a, b. The list must be mutable; the same list is returned.
   */
  private List<String> filterEmptyUrls(List<String> urls) {
    for (int i = 0, j = urls.size(); i < j; ) {
      if (TextUtils.isEmpty(urls.get(i))) {
        urls.remove(i);
        j--;
      } else {
        i++;
      }
    }
    return urls;
  }

  public void prepareAsync() {
    synchronized (lock) {
      if (mediaPlayer != null) {
        mediaPlayer.prepareAsync();
      }
    }
  }

  public void releaseAsync() {
    releaseInternal(true);
  }

  @Override
  public void release() {
    releaseInternal(false);
  }

  /**
   * Pausing and stopping the stat timer first means final stats are read from a halted player.
   * They are reported only when preloadReady, so a preload that was never entered reports nothing.
   * Listeners are nulled so runnables already posted to mainHandler, which re-check them, do
   * nothing. The asynchronous path captures the player in a local because the field is nulled
   * right after.
   */
  private void releaseInternal(boolean async) {
    synchronized (lock) {
      if (this.mediaPlayer != null) {
        this.mediaPlayer.pause();
      }
      if (this.mediaPlayer != null) {
        this.mediaPlayer.stopLiveStatTimerImmediately();
      }
      if (preloadReady) {
        reportFinalStats();
      }
      playerStateMachine.stop();
      onPreparedListener = null;
      errorListener = null;
      eventListener = null;
      liveDataListener = null;
      videoSizeListener = null;
      voiceCommentListener = null;
      qosStatListener = null;
      qosExtraInterface = null;
      textureView = null;
      if (this.mediaPlayer != null) {
        mediaPlayer.setSurface(null);

        if (async) {
          final IKwaiMediaPlayer playerToRelease = mediaPlayer;
          KSPlayerReleasePool.submit(new Runnable() {
            @Override
            public void run() {
              if (playerToRelease != null) {
                playerToRelease.shutdownWaitStop();
                playerToRelease.release();
              }
            }
          });
        }else{
          mediaPlayer.release();
        }
        mediaPlayer = null;
      }
    }
  }

  /**
   * Puts the current group's host into a Host header. The stats domain uses it only when the
   * context gave none. With no host the map is empty, and createPlayer then calls setDataSource
   * without headers.
   */
  private Map<String, String> buildManifestHeaders() {
    Map<String, String> expHeaders = new HashMap<String, String>();
    ManifestStreamGroup group = liveManifest.getCurrentGroup();
    String host = null;
    if (!TextUtils.isEmpty(group.host)) {
      if (TextUtils.isEmpty(liveVideoContext.liveStreamHost)) {
        playerStats.setDomain(group.host);
      }
      host = group.host;
    }

    if (host != null) {
      expHeaders.put("Host", host);
    }
    return expHeaders;
  }

  /**
   * Unlike the manifest case, the stats domain is taken from the resolved URL even when its host
   * is empty, whenever the context gave no host.
   */
  private Map<String, String> buildUrlHeaders() {
    Map<String, String> expHeaders = new HashMap<String, String>();

    StreamUrlProvider.ResolvedUrl ru = streamUrlProvider.getCurrentUrl();

    if (!TextUtils.isEmpty(ru.host)) {
      expHeaders.put("Host", ru.host);
    }

    if (TextUtils.isEmpty(liveVideoContext.liveStreamHost)) {
      playerStats.setDomain(ru.host);
    }

    return expHeaders;
  }

  /**
   * Expects remote JSON whose configJsonKey value is itself a JSON string for LiveConfig. If that
   * key is missing, getString throws and defaults are used. adaptiveConfig is set only when the
   * config parses, with a new AdaptiveConfig when the parsed one has none.
   */
  private void loadConfig() {
    String remoteConfig = Azeroth.get().getConfigManager().getConfig(moduleName);
    if (TextUtils.isEmpty(remoteConfig)) {
      liveConfig = new LiveConfig();
    } else {
      try {
        JSONObject jsonObject = new JSONObject(remoteConfig);

        String jsonStr = jsonObject.getString(configJsonKey);
        liveConfig = new Gson().fromJson(jsonStr, LiveConfig.class);
        adaptiveConfig = liveConfig.adaptiveConfig;
        if (liveConfig.adaptiveConfig == null) {
          adaptiveConfig = new AdaptiveConfig();
        }
      } catch (JSONException e) {
        liveConfig = new LiveConfig();
      }
    }
    applyHodorConfig();
  }

  /**
   * Passes a non-empty configured string to the native cache layer through a static setter, so it
   * affects the whole process.
   */
  private void applyHodorConfig() {
    if (liveConfig != null && !TextUtils.isEmpty(liveConfig.hodorKlpConfig)) {
      HodorConfig.setHodorNativeKlpConfig(liveConfig.hodorKlpConfig);
    }
  }

  private void initConfigs() {
    loadConfig();
    applyManifest();
  }

  private LiveManifestWrapper liveManifest;
  private LiveManifestData manifestData;

  /**
   * Also runs on every refresh, so the URL provider is reset to the new source before
   * rebuildPlayer. For a manifest, its adaptive config and stream id fill in only what the builder
   * and context left empty. The first variant flagged isDefault in the first group becomes
   * currentAdaptiveIndex; with none flagged, the index is unchanged.
   */
  private void applyManifest() {
    if (sourceType == SourceType.kManifest) {
      manifestData = new Gson().fromJson(dataManifest, LiveManifestData.class);

      if (!TextUtils.isEmpty(manifestData.liveAdaptiveConfig) && TextUtils.isEmpty(liveManifestConfig)) {
        liveManifestConfig = manifestData.liveAdaptiveConfig;
      }
      if (!TextUtils.isEmpty(manifestData.liveStreamId) && TextUtils.isEmpty(liveVideoContext.liveStreamId)) {
        liveVideoContext.liveStreamId = manifestData.liveStreamId;
      }
      if (manifestData.streamGroups != null) {
        ManifestStreamGroup group = manifestData.streamGroups.get(0);
        if (group.adaptationSet != null && group.adaptationSet.representations != null) {
          List<StreamVariant> variants = group.adaptationSet.representations;
          for (int i = 0, j = variants.size(); i < j; i++) {
            StreamVariant v = variants.get(i);
            if (v.isDefault) {
              currentAdaptiveIndex = i;
              break;
            }
          }
        }
      }
      streamUrlProvider.setManifestGroups(manifestData.streamGroups);
    } else if (sourceType == SourceType.kMultiUrl) {
      streamUrlProvider.setMultiUrls(multiPlayUrls);
    } else {
      streamUrlProvider.setUrl(dataSource);
    }
    playerStats.setStreamId(liveVideoContext.liveStreamId);
  }

  /**
   * Builds a player from liveConfig and the provider's current source, attaches all adapter
   * listeners, and carries over surface, volume and wall clock. Manifest sources use cache mode 3
   * and adaptive switching; URL sources use cache mode 2 when native cache is enabled. A player
   * whose setDataSource throws IOException is still returned: it reports the failure as an I/O
   * error once prepared, so the usual fallback to the next URL applies.
   */
  private IKwaiMediaPlayer createPlayer() {
    KwaiPlayerLiveBuilder builder = new KwaiPlayerLiveBuilder(context);
    KwaiPlayerConfig.Builder qosBulder = new KwaiPlayerConfig.Builder();
    builder.setBufferTimeMaxSec(liveConfig.bufferTimeMaxSec);
    builder.setConfigJson(liveConfig.configJson);
    builder.setAsyncStreamOpen(liveConfig.isAsyncStreamOpen());
    builder.setUseAlignedPts(liveConfig.useAlignedPts);
    builder.setStartOnPrepared(startOnPrepared);
    // Only the first player honours the builder's start-on-prepared choice.
    startOnPrepared = true;

    if (liveVideoContext.isLiveVRStream) {
      builder.setIsVR(true);
      builder.setStereoType(1);
      builder.setInteractiveMode(0);
    }
    Map<String, String> playerHeader = null;
    String playUrl = null;
    boolean useManifestMode = false;

    if (sourceType == SourceType.kManifest) {
      // Rebuilt from the provider on each call; buildManifestHeaders and getPlayUrl depend on it,
      // so it must come first.
      liveManifest = new LiveManifestWrapper(streamUrlProvider.getManifest());
      if (liveConfig.useNativeCacheForManifest) {
        builder.setUseNatvieCache(true);
      }
      builder.setIsLiveManifest(true);
      builder.setAdaptiveNetType(NetworkUtils.getNetworkType(context));
      qosBulder.setMaxBufferDuration(10000);
      playerHeader = buildManifestHeaders();
      playUrl = liveManifest.getPlayUrl();
      // A remembered quality choice may replace the default. If the result is still -1 (auto) but
      // the manifest hides auto, the first variant, 0, is used.
      if(UseLastQualityTypeHelper.needUseLastSelectQualityType()){
        currentAdaptiveIndex = UseLastQualityTypeHelper.getCurrentIndex(liveManifest, currentAdaptiveIndex);
      }
      if (currentAdaptiveIndex == -1 && liveManifest.isHideAuto()) {
        currentAdaptiveIndex = 0;
      }
      useManifestMode = true;
    } else {
      StreamUrlProvider.ResolvedUrl ru = streamUrlProvider.getCurrentUrl();
      // dataSource is overwritten with the URL actually played, so refreshDataSource compares new
      // sources against it when counting retries.
      dataSource = ru.url;
      playerHeader = buildUrlHeaders();
      playUrl = dataSource;
      if (liveConfig.useNativeCacheForUrl) {
        builder.setUseNatvieCache(true);
      }
    }

    qosBulder.setQosDuration(10000);
    // Periodic QoS stays off for preload players until setEnterTimeForPreload starts the timer.
    qosBulder.setEnableQos(!isPreload);
    builder.setKwaiPlayerConfig(qosBulder.build());
    builder.setHevcDcoderName("libqy265dec");
    if (liveConfig.enableStartPlayBlockBuffer) {
      builder.setStartPlayBlockBufferMs(liveConfig.startPlayBlockBufferMs, liveConfig.startPlayBlockBufferMaxMs);
    }
    IKwaiMediaPlayer player = builder.build();
    attachQosJson(player);
    player.setLiveOnQosStatListener(mediaQosListener);

    if (useManifestMode) {
      // Adaptive settings can only be applied to the built player, and only in manifest mode.
      player.getAspectKFlv().setLiveAdaptiveConfig(liveManifestConfig);
      player.setLiveManifestSwitchMode(currentAdaptiveIndex);
      if (liveConfig.useNativeCacheForManifest) {
        AspectAwesomeCache cache = player.getAspectAwesomeCache();
        cache.setCacheMode(3);
        cache.setCacheDownloadReadTimeoutMs(liveConfig.cacheReadTimeoutMs);
        cache.setCacheDownloadConnectTimeoutMs(liveConfig.cacheConnectTimeoutMs);
        cache.setCacheUpstreamType(liveConfig.cacheUpstreamType);
        cache.setHodorTaskRetryType(liveConfig.hodorTaskRetryType);
      }
    } else if (liveConfig.useNativeCacheForUrl) {
      AspectAwesomeCache cache = player.getAspectAwesomeCache();
      cache.setCacheMode(2);
      cache.setCacheDownloadReadTimeoutMs(liveConfig.cacheReadTimeoutMs);
      cache.setCacheDownloadConnectTimeoutMs(liveConfig.cacheConnectTimeoutMs);
      cache.setCacheUpstreamType(liveConfig.cacheUpstreamType);
      cache.setHodorTaskRetryType(liveConfig.hodorTaskRetryType);
    }

    // Each finished cache download is logged with the play start time and stream id, as a network
    // event separate from player QoS.
    if (liveConfig.useNativeCacheForManifest || liveConfig.useNativeCacheForUrl) {
      player.getAspectAwesomeCache().setAwesomeCacheCallback(new AwesomeCacheCallback() {
        public void onSessionProgress(AcCallBackInfo acCallBackInfo) {
        }

        public void onDownloadFinish(final AcCallBackInfo acCallBackInfo) {
          final JsonObject jsonObject = new JsonObject();
          jsonObject.addProperty("play_start_time", playStartTime);
          jsonObject.addProperty("stream_id", liveVideoContext.liveStreamId);
          jsonObject.addProperty("qos", acCallBackInfo.cdnStatJson);
          LiveEventLogger.logEvent("VP_LIVE_NETWORK", jsonObject.toString());
        }
      });
    }

    player.setOnPreparedListener(mediaPreparedListener);
    player.setOnErrorListener(mediaErrorListener);
    player.setOnInfoListener(mediaInfoListener);
    player.setOnLiveEventListener(mediaLiveEventListener);
    player.setOnVideoSizeChangedListener(mediaVideoSizeListener);
    player.setOnLiveVoiceCommentListener(mediaVoiceListener);
    player.setOnLiveInterActiveListener(interactiveListener);
    player.setVolume(leftVolume, rightVolume);
    // Both values must have been set through updateCurrentWallClock; the clock is advanced by the
    // time since then, as in the wallClockSetTime example.
    if (wallClockTime > 0 && wallClockSetTime > 0) {
      player.updateCurrentWallClock(wallClockTime + (System.currentTimeMillis() - wallClockSetTime));
    }
    try {
      if (playerHeader != null && !playerHeader.isEmpty()) {
        player.setDataSource(playUrl, playerHeader);
      } else {
        player.setDataSource(playUrl);
      }
    } catch (IOException e) {
      KSLivePlayerLogger.d("KSLivePlayer", "setDataSource failed: " + e);
    }
    if (surface != null) {
      player.setSurface(surface);
    }

    // Null while the constructor builds the first player; on rebuilds this points the state
    // machine at the new player.
    if (playerStateMachine!=null)
    {
      playerStateMachine.setPlayer(player);
    }
    return player;
  }

  /**
   * Start time, stream id and domain that the player adds to its own QoS JSON. If a put fails,
   * nothing is attached and the player keeps its earlier JSON.
   */
  private void attachQosJson(IKwaiMediaPlayer player) {
    JSONObject qosJson = new JSONObject();
    try {
      qosJson.put("play_start_time", playStartTime);
      qosJson.put("stream_id", liveVideoContext.liveStreamId);
      qosJson.put("domain", playerStats.getDomain());
    } catch (JSONException e) {
      return;
    }
    player.setAppQosStatJson(qosJson);
  }

  private QosExtraInterface qosExtraInterface;

  @Override
  public void setQosExtraInterface(QosExtraInterface anInterface) {
    qosExtraInterface = anInterface;
  }

  /**
   * Retry total already reported. With 3 retries counted and a baseline of 1, the next report
   * carries retry_cnt 2, and the baseline becomes 3.
   */
  private int reportedRetryCount = 0;

  /**
   * Clearing the retry reason after each report lets the refresh methods record a new one, since
   * they set it only when it is 0. Extra data is attached only when non-empty and valid JSON;
   * otherwise a debug line explains why it was left out.
   */
  private void reportQos(JSONObject qosJson, boolean isAdaptiveQos) {
    try {
      qosJson.put("retry_cnt", Math.max(0, playerStats.getRetryCount() - reportedRetryCount));
      qosJson.put("retry_reason", playerStats.getRetryReason());
      qosJson.put("is_preload", isPreload);
      reportedRetryCount = playerStats.getRetryCount();
      playerStats.setRetryReason(0);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    JsonObject params = new JsonObject();
    params.addProperty("qos", qosJson.toString());
    if (qosExtraInterface != null) {
      String data = qosExtraInterface.getQosExtra();
      if (!TextUtils.isEmpty(data)) {
        if (QosJsonUtils.isValidJson(data)) {
          params.addProperty(qosExtraKey, data);
        } else {
          KSLivePlayerLogger.d("KSLivePlayer", "QosExtra data is invalid-json-data : " + data);
        }
      } else {
        KSLivePlayerLogger.d("KSLivePlayer", "QosExtra data is empty");
      }
    } else {
      KSLivePlayerLogger.d("KSLivePlayer", "mQosExtraInterface is null");
    }
    LiveEventLogger.logEvent(isAdaptiveQos ? "VP_LIVE_PLAYER_ADAPTIVE_QOS" : "VP_KWAI_PLAYER_QOS", params.toString());
  }

  /**
   * Stops the stats clock, pulls the final figures including live stat JSON from the current
   * player, accumulates and reports once. Nothing is reported when no player exists.
   */
  private void reportFinalStats() {
    playerStats.stop();
    if (mediaPlayer != null) {
      playerStats
              .setDownloadDataSize(mediaPlayer.getDownloadDataSize())
              .setStreamQosInfo(mediaPlayer.getStreamQosInfo())
              .setLiveStatJson(mediaPlayer.getLiveStatJson())
              .setBufferEmptyDuration(mediaPlayer.bufferEmptyDuration())
              .setBufferEmptyCount(mediaPlayer.bufferEmptyCount())
              .accumulate()
              .report();
    }
  }

  /**
   * Captures the outgoing player's figures without accumulating or reporting; rebuildPlayer
   * accumulates right after.
   */
  private void reportIntermediateStats() {
    if (mediaPlayer != null) {
      playerStats
              .setDownloadDataSize(mediaPlayer.getDownloadDataSize())
              .setStreamQosInfo(mediaPlayer.getStreamQosInfo())
              .setBufferEmptyDuration(mediaPlayer.bufferEmptyDuration())
              .setBufferEmptyCount(mediaPlayer.bufferEmptyCount());
    }
  }

  public KwaiPlayerDebugInfo getDebugInfo() {
    if (mediaPlayer != null) {
      return mediaPlayer.getDebugInfo();
    } else {
      return null;
    }
  }

  @Override
  public void start() {
    synchronized (lock) {
      if (mediaPlayer != null) {
        mediaPlayer.start();
      }
    }
  }

  /**
   * The clock is remembered only while a player exists, so a value given with no player is not
   * carried into a later rebuild.
   */
  @Override
  public void updateCurrentWallClock(long currentMs) {
    synchronized (lock) {
      if (mediaPlayer != null) {
        wallClockSetTime = System.currentTimeMillis();
        wallClockTime = currentMs;
        mediaPlayer.updateCurrentWallClock(currentMs);
      }
    }
  }

  /**
   * Uses switch reason 3 by default, as do the other single-argument refresh methods.
   */
  @Override
  public void refreshDataSource(String newDataSource) {
    refreshDataSource(newDataSource, 3);
  }

  @Override
  public void refreshDataManifest(String newDataManifest) {
    refreshDataManifest(newDataManifest, 3);
  }

  /**
   * Refreshing to the same URL, ignoring case, counts as a retry. Its reason is recorded only when
   * none is pending, so the first reason stands until reportQos clears it. Other sources are
   * dropped and frameRendered is reset so a preload first-frame event can fire for the new player.
   * The whole switch runs under lock.
   */
  @Override
  public void refreshDataSource(String newDataSource, int switchReason) {
    if (newDataSource == null) {
      return;
    }
    synchronized (lock) {
      if (newDataSource.equalsIgnoreCase(dataSource)) {
        playerStats.countRetry();
        if (playerStats.getRetryReason() == 0) {
          playerStats.setRetryReason(switchReason);
        }
      }
      dataSource = newDataSource;
      dataManifest = null;
      multiPlayUrls = null;
      sourceType = SourceType.kSingleUrl;
      frameRendered = false;
      applyManifest();
      rebuildPlayer();
    }
  }

  @Override
  public void refreshDataManifest(String newDataManifest, int switchReason) {
    if (newDataManifest == null) {
      return;
    }
    synchronized (lock) {
      if (newDataManifest.equalsIgnoreCase(dataManifest)) {
        playerStats.countRetry();
        if (playerStats.getRetryReason() == 0) {
          playerStats.setRetryReason(switchReason);
        }
      }
      dataManifest = newDataManifest;
      dataSource = null;
      multiPlayUrls = null;
      sourceType = SourceType.kManifest;
      frameRendered = false;
      applyManifest();
      rebuildPlayer();
    }
  }

  @Override
  public void refreshMultiPlayUrls(List<String> newMultiPlayUrls) {
    refreshMultiPlayUrls(newMultiPlayUrls, 3);
  }

  /**
   * Empties are filtered out of the caller's list before the ordered comparison with the current
   * list decides whether this counts as a retry.
   */
  @Override
  public void refreshMultiPlayUrls(List<String> newMultiPlayUrls, int switchReason) {
    if (newMultiPlayUrls == null || newMultiPlayUrls.isEmpty()) {
      return;
    }
    newMultiPlayUrls = filterEmptyUrls(newMultiPlayUrls);
    synchronized (lock) {
      if (newMultiPlayUrls.equals(multiPlayUrls)) {
        playerStats.countRetry();
        if (playerStats.getRetryReason() == 0) {
          playerStats.setRetryReason(switchReason);
        }
      }
      multiPlayUrls = newMultiPlayUrls;
      dataSource = null;
      dataManifest = null;
      sourceType = SourceType.kMultiUrl;
      frameRendered = false;
      applyManifest();
      rebuildPlayer();
    }
  }

  private PlayerStateMachine playerStateMachine;
  /**
   * Called through the state machine on a critical error. With a network connection and another
   * URL left, it announces the switch, advances the provider and rebuilds under lock, counting the
   * error code as the retry reason. Otherwise the player is marked unprepared and -500000 is
   * posted to the app, with the original code as extra.
   */
  private void handlePlayerError(final int errorCode,int extra){
    if (NetworkUtils.isNetworkConnected(context) && !streamUrlProvider.isLastUrl()) {
      notifySwitching(errorCode);
      streamUrlProvider.switchToNext();
      synchronized (lock) {
        playerStats.countRetry();
        playerStats.setRetryReason(errorCode);
        rebuildPlayer();
      }
    }
    else
    {
      playerStateMachine.setPrepared(false);
      if (errorListener!=null){
        {
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              if (errorListener!=null){
                errorListener.onError(-500000,errorCode);
              }
            }
          });
        }
      }
    }
  }
  /**
   * State 1 marks a switch in progress; notifyPlayStarted moves it to 2 when the replacement
   * prepares. Event 105 carries the error code.
   */
  private void notifySwitching(final int errorCode) {
    playerStateMachine.setState(1);
    if (eventListener != null) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (eventListener != null) {
            eventListener.onEvent(105, errorCode);
          }
        }
      });
    }
  }

  /**
   * Fires event 106 only for the first prepare after a switch; ordinary prepares leave the state
   * alone.
   */
  private void notifyPlayStarted(){
    if (playerStateMachine.getState()!=1){
      return;
    }
    playerStateMachine.setState(2);
    if (eventListener != null) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (eventListener != null) {
            eventListener.onEvent(106, 0);
          }
        }
      });
    }
  }

  /**
   * Callers hold lock. The old player's figures are captured before it is replaced. The new player
   * is created and prepareAsync is called before the old one is released asynchronously.
   */
  private void rebuildPlayer() {
    reportIntermediateStats(); // retrieve last player's stat first
    playerStats.accumulate();
    playerStats.onRebuild();

    IKwaiMediaPlayer old = mediaPlayer;
    IKwaiMediaPlayer newPlayer = createPlayer();
    newPlayer.prepareAsync();
    if (old != null) {
      old.releaseAsync();
      mediaPlayer = null;
    }
    mediaPlayer = newPlayer;
  }


  /**
   * Holds the visible video region reported in stream info, in thousandths of the frame, so 1000
   * means the full width or height. The starting state of -123 differs from any reported state, so
   * the first onStateChanged always acts. liveTypeNotified is cleared on each state change, and
   * parseLiveInfo uses it to notify once.
   */
  private class VideoAreaState {
    private int areaX;
    private int areaY;
    private int areaWidth;
    private int areaHeight;
    private int state = -123;
    private int liveType = 0;
    private volatile boolean liveTypeNotified = true;

    private VideoAreaState() {
      areaWidth = 1000;
      areaHeight = 1000;
    }

    /**
     * Repeated states are ignored. State 4 keeps the parsed area and announces liveType if it is
     * non-zero. Any other state resets the area and announces type 0.
     */
    void onStateChanged(int state) {
      if (this.state != state) {
        liveTypeNotified = false;
        this.state = state;
        if (state == 4) {
          if (liveType != 0) {
            notifyLiveType(liveType);
          }
        } else {
          resetArea();
          notifyLiveType(liveType);
        }
      }
    }

    /**
     * Bytes are decoded with the platform default charset. Missing fields read as 0 through
     * optInt; info without a varea object keeps the area as it was. A non-zero liveType is announced only if no announcement has followed the last state
     * change.
     */
    void parseLiveInfo(byte[] data, int type) {
      if (data == null) {
        return;
      }
      String info = new String(data);
      try {
        JSONObject jsonObject = new JSONObject(info);
        liveType = jsonObject.optInt("liveType");
        JSONObject area = jsonObject.optJSONObject("varea");
        if (area != null) {
          areaX = area.optInt("x");
          areaY = area.optInt("y");
          areaWidth = area.optInt("w");
          areaHeight = area.optInt("h");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      if (liveType != 0 && !liveTypeNotified) {
        notifyLiveType(liveType);
      }
    }

    /**
     * liveTypeNotified is set even when no listener exists, so parseLiveInfo stays quiet until the next
     * state change. The listener is checked again on the main thread because release may null it
     * in between.
     */
    void notifyLiveType(final int type) {
      liveTypeNotified = true;
      if (eventListener == null) {
        return;
      }
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (eventListener == null) {
            return;
          }
          eventListener.onEvent(104, type);
        }
      });
    }

    void resetArea() {
      liveType = 0;
      areaX = 0;
      areaY = 0;
      areaWidth = 1000;
      areaHeight = 1000;
    }
  }

  /**
   * Ignored when a texture is already known, for example one taken in setLiveTextureView, so an
   * existing Surface is not replaced.
   */
  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
    if (this.surfaceTexture == null) {
      this.surfaceTexture = surfaceTexture;
      surface = new Surface(surfaceTexture);
      if (mediaPlayer != null) {
        mediaPlayer.setSurface(surface);
      }
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

  }

  /**
   * Detaches the player and forgets the texture so the next available texture creates a fresh
   * Surface. Returning true lets the view release the texture.
   */
  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    if (mediaPlayer != null) {
      mediaPlayer.setSurface(null);
    }
    this.surfaceTexture = null;
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

  }
}
