/*
 * Exposes the live-play endpoints as RxJava Observables on top of BaseHttpClient. Each public
 * method fills a map, resolves its path against the current host and builds the signed request
 * immediately. It then hands the request to request, which runs it on a shared network pool and
 * delivers the parsed response on the Android main thread. The play-related calls share
 * postPlayRequest and differ only in path and in the optional fields they pass.
 */
package com.kwai.gzone.live.opensdk.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.kwai.async.Async;
import com.kwai.gzone.live.opensdk.http.response.BaseLiveResponse;
import com.kwai.gzone.live.opensdk.http.response.LiveEndInfoResponse;
import com.kwai.gzone.live.opensdk.http.response.LivePlayInfoResponse;
import com.kwai.gzone.live.opensdk.interfaces.LivePlaySDKConfig;
import com.kwai.gzone.live.opensdk.interfaces.LivePrepareInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class LivePlayApi extends BaseHttpClient {

  /**
   * Created with size 4 and shared by every instance; results are observed on the main thread.
   */
  private static final Scheduler networkScheduler =
      Schedulers.from(Async.newFixedThreadPoolExecutor("live-sdk-thread", 4));
  private static final Scheduler mainScheduler = AndroidSchedulers.mainThread();

  public LivePlayApi(Context context, LivePlaySDKConfig config) {
    super(context, config);
  }

  /**
   * reason and expTag are sent only when non-empty, and source only when positive. A positive
   * source overrides the common source value, because buildRequest merges caller params last.
   */
  private Observable<LivePlayInfoResponse> postPlayRequest(String authorId, String expTag, String reason, int source, String relativePath) {
    Map<String, String> params = new HashMap<>();
    params.put("author", authorId);
    if (!TextUtils.isEmpty(reason)) {
      params.put("reason", reason);
    }
    if (!TextUtils.isEmpty(expTag)) {
      params.put("expTag", expTag);
    }
    if (source > 0) {
      params.put("source", String.valueOf(source));
    }
    String url = buildFullUrl(relativePath);
    final Request request = buildRequest(url, params);
    // The anonymous TypeToken subclass keeps the full generic type for Gson to parse into.
    Type type = new TypeToken<LivePlayInfoResponse>() {
    }.getType();
    return request(request, type);
  }

  public Observable<LivePlayInfoResponse> startPlay(LivePrepareInfo prepareInfo) {
    return postPlayRequest(prepareInfo.getAuthorId(), prepareInfo.getExpTag(), prepareInfo.getReason(), prepareInfo.getSource(), "/api/partner/live/startPlay");
  }

  public Observable<BaseLiveResponse> stopPlay(String liveStreamId) {
    Map<String, String> params = new HashMap<>();
    params.put("liveStreamId", liveStreamId);
    String url = buildFullUrl("/api/partner/live/stopPlay");
    final Request request = buildRequest(url, params);
    Type type = new TypeToken<BaseLiveResponse>() {
    }.getType();
    return request(request, type);
  }

  public Observable<BaseLiveResponse> race(String liveStreamId, String encoding, String log) {
    Map<String, String> params = new HashMap<>();
    params.put("liveStreamId", liveStreamId);
    params.put("encoding", encoding);
    params.put("log", log);
    String url = buildFullUrl("/api/partner/live/race");
    final Request request = buildRequest(url, params);
    Type type = new TypeToken<BaseLiveResponse>() {
    }.getType();
    return request(request, type);
  }

  public Observable<LivePlayInfoResponse> getNewProviderPlayUrl(String authorId) {
    // Passing -1 as source means only author and the common params are sent.
    return postPlayRequest(authorId, null, null, -1, "/api/partner/live/getNewProviderPlayUrl");
  }

  public Observable<LivePlayInfoResponse> getPlayUrl(LivePrepareInfo prepareInfo) {
    return postPlayRequest(prepareInfo.getAuthorId(), prepareInfo.getExpTag(), prepareInfo.getReason(), prepareInfo.getSource(), "/api/partner/live/getPlayUrl");
  }

  public Observable<LiveEndInfoResponse> getEndSummary(String liveStreamId) {
    Map<String, String> params = new HashMap<>();
    params.put("liveStreamId", liveStreamId);
    String url = buildFullUrl("/api/partner/live/getEndSummary");
    final Request request = buildRequest(url, params);
    Type type = new TypeToken<LiveEndInfoResponse>() {
    }.getType();
    return request(request, type);
  }

  @SuppressWarnings("unchecked")
  protected <T extends BaseLiveResponse> Observable<T> request(final Request request, final Type type) {
    // The Observable is cold: nothing is sent until subscription. Each subscription executes the
    // same prebuilt Request again, with the same host and X-REQUESTID.
    return Observable.create(new ObservableOnSubscribe<T>() {
      @Override
      public void subscribe(final ObservableEmitter<T> emitter) {
        // try-with-resources closes the response whether parsing succeeds or throws.
        try (Response response = httpClient.newCall(request).execute()) {
          handleResponse(response, request.url().toString(), new Consumer<T>() {
            @Override
            public void accept(T t) {
              emitter.onNext(t);
            }
          }, type);
          // A success emits one onNext and then onComplete; a failure emits only onError.
          emitter.onComplete();
        } catch (Exception e) {
          // Every failure counts toward a host switch, including a KwaiException from a server
          // result code. The switch only affects requests built afterwards.
          emitter.onError(e);
          switchHostOnFailure();
        }
      }
    })
        .subscribeOn(networkScheduler)
        .observeOn(mainScheduler);
  }
}
