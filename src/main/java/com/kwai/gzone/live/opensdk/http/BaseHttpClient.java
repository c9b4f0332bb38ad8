/*
 * Builds the SDK's API calls over OkHttp and turns the replies into typed results. A call resolves
 * its path against the current host with buildFullUrl. buildRequest then merges commonParams with
 * the caller's params into the query string, has buildUrl sign them, and posts only the signature
 * as a form body. handleResponse parses the reply with Gson and passes a success to a consumer.
 * Failures go to switchHostOnFailure, which moves hostIndex through hosts, so the host used by
 * later calls depends on how earlier ones went.
 */
package com.kwai.gzone.live.opensdk.http;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.kwai.gzone.live.opensdk.LivePlaySDK;
import com.kwai.gzone.live.opensdk.http.response.BaseLiveResponse;
import com.kwai.gzone.live.opensdk.interfaces.LivePlaySDKAgent;
import com.kwai.gzone.live.opensdk.interfaces.LivePlaySDKConfig;
import com.kwai.gzone.live.opensdk.log.LiveLogger;
import com.kwai.gzone.live.opensdk.model.Location;
import com.kwai.gzone.live.opensdk.util.LocaleUtils;
import com.kwai.gzone.live.opensdk.util.RequestSigner;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Subclasses supply the endpoints. Each builds a Request with buildFullUrl and buildRequest, runs
 * it on httpClient, and hands the Response to handleResponse.
 */
abstract class BaseHttpClient {

  private final Context context;
  private final LivePlaySDKConfig config;
  private final DecimalFormat decimalFormat;
  /**
   * Must hold at least one host, because currentHost indexes into it and nextHost uses its size as
   * the modulus.
   */
  final List<String> hosts;
  protected final OkHttpClient httpClient;
  /**
   * hostIndex selects the host for buildFullUrl. hostFailures counts failures since the last
   * switch and is reset to 0 when it reaches 2.
   */
  int hostIndex = 0;
  int hostFailures;

  public BaseHttpClient(Context context, LivePlaySDKConfig config) {
    this.context = context;
    this.config = config;

    final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

    // The timeouts are in milliseconds and are read from the config held by LivePlaySDK.
    clientBuilder.connectTimeout(LivePlaySDK.get().getConfig().apiConnectTimeout(), TimeUnit.MILLISECONDS);
    clientBuilder.readTimeout(LivePlaySDK.get().getConfig().apiReadTimeout(), TimeUnit.MILLISECONDS);
    clientBuilder.writeTimeout(LivePlaySDK.get().getConfig().apiWriteTimeout(), TimeUnit.MILLISECONDS);

    // These run as application interceptors, ahead of OkHttp's own retry and connect steps.
    // SslSocketInterceptor needs this so it can insert its step behind
    // RetryAndFollowUpInterceptor.
    clientBuilder.addInterceptor(new SslSocketInterceptor());
    clientBuilder.addInterceptor(new RequestInterceptor());
    clientBuilder.cookieJar(new ParamCookieJar());
    this.httpClient = clientBuilder.build();

    // The pattern "#" with up to six fraction digits and US symbols gives plain decimals with a
    // dot in any device locale. For example, 39.90421234 becomes "39.904212" and 0 becomes "0".
    decimalFormat = new DecimalFormat("#", new DecimalFormatSymbols(Locale.US));
    decimalFormat.setMaximumFractionDigits(6);

    this.hosts = config.hosts();
  }

  <T extends BaseLiveResponse> void handleResponse(
      Response response, String url, Consumer<T> emitter, Type type)
      throws IOException, KwaiException {
    // Only 2xx replies that have a body are parsed. string() reads the whole body and can be
    // called only once, so the same string serves for logging and parsing.
    if (response.isSuccessful() && response.body() != null) {
      String body = response.body().string();

      if (LiveLogger.isDebugEnabled()) {
        LiveLogger.log("onResponse", new Object[]{"body", body});
      }

      // Gson returns null for an empty body. A null result, or any result code other than 1,
      // becomes a KwaiException that carries the parsed response.
      T data = GsonHolder.defaultGson.fromJson(body, type);
      if (data == null || data.getResultCode() != 1) { // error
        throw new KwaiException(data);
      }
      try {
        // Consumer exceptions are rethrown as IOException, so callers only ever see IOException or
        // KwaiException.
        emitter.accept(data);
      } catch (Exception e) {
        throw toIOException(e);
      }

    } else if (response.code() >= 400 && response.code() < 600) {
      throw new IOException(url + " failed : Server error (" + response.code() + ", " + response.message() + ")");
    } else {
      throw new IOException(url + " failed for unknown reasons.");
    }
  }

  /**
   * Values are URL-encoded as UTF-8, so a space becomes "+", and null values become empty; keys
   * are used as given. Pairs follow the map's iteration order, so {a="x y", b=null} gives
   * "a=x+y&b=" or "b=&a=x+y".
   */
  String encodeParams(Map<String, String> params) {
    String value;
    List<String> list = new ArrayList<>();
    for (Map.Entry<String, String> entry : params.entrySet()) {
      value = entry.getValue();
      try {
        value = value == null ? "" : URLEncoder.encode(value, "utf-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        value = "";
      }
      list.add(entry.getKey() + "=" + value);
    }
    return TextUtils.join("&", list);
  }

  /**
   * Caller entries are copied over the common ones, so a caller key such as source replaces the
   * common value. params is then cleared and reused to collect the signature for the POST body.
   */
  protected Request buildRequest(String url, Map<String, String> params) {
    // All request params go to the query string; only the signature ends up in the body
    Map<String, String> queryParams = commonParams();
    for (Map.Entry<String, String> entry : params.entrySet()) {
      queryParams.put(entry.getKey(), entry.getValue());
    }
    // Clearing here keeps the caller's fields out of the body; RequestSigner only adds __sig3 to
    // this map.
    params.clear();

    url = buildUrl(url, params, queryParams);

    final Request.Builder builder = new Request.Builder()
        .addHeader("Connection", "keep-alive")
        .addHeader("X-REQUESTID", Long.toString(SystemClock.elapsedRealtime()))
        .addHeader("Accept-Language", LocaleUtils.getLanguage())
        .url(url);
    // The form body holds __sig3 when signing added it; otherwise an empty body is used, because
    // OkHttp's post needs a non-null body.
    if (!params.isEmpty()) {
      FormBody.Builder bodyBuilder = new FormBody.Builder();
      for (Map.Entry<String, String> param : params.entrySet()) {
        bodyBuilder.add(param.getKey(), param.getValue());
      }
      RequestBody requestBody = bodyBuilder.build();
      builder.post(requestBody);
    } else {
      RequestBody requestBody = RequestBody.create(null, "");
      builder.post(requestBody);
    }
    return builder.build();
  }

  /**
   * The query is the encoded common and caller params. Signing uses the URL path and the unencoded
   * params, and writes the result into params, leaving the returned URL unchanged. A null SDK
   * config turns signing off.
   */
  private String buildUrl(String url, Map<String, String> params, Map<String, String> queryParams) {
    boolean enableSigRequest = LivePlaySDK.get().getConfig() != null && LivePlaySDK.get().getConfig().isUseSig();
    url += "?" + encodeParams(queryParams);
    if (enableSigRequest) {
      Uri uri = Uri.parse(url);
      RequestSigner.signRequest(uri.getPath(), queryParams, params);
    }
    return url;
  }

  /**
   * Builds a fresh map on each call, so the query and the cookie jar each get their own copy.
   * Optional fields are left out when empty.
   */
  private Map<String, String> commonParams() {
    final Map<String, String> map = new HashMap<>();

    final LivePlaySDKAgent agent = config.agent();
    final Location location = agent.location();
    // Without a location, both coordinates are sent as "0".
    double latitude = location != null ? location.mLatitude : 0;
    double longitude = location != null ? location.mLongitude : 0;
    map.put("lat", decimalFormat.format(latitude));
    map.put("lon", decimalFormat.format(longitude));

    map.put("sys", "ANDROID_" + Build.VERSION.RELEASE);
    // In debug mode a missing device id fails at once. Otherwise did may be null, which
    // encodeParams sends as empty and the cookie jar skips.
    if (config.debugMode() && TextUtils.isEmpty(config.deviceId())) {
      throw new IllegalStateException("device id cannot be null when API request");
    }
    map.put("did", config.deviceId());

    map.put("mod", Build.MANUFACTURER + "(" + Build.MODEL + ")");
    map.put("language", LocaleUtils.getLanguage());
    map.put("appver", "1.0.0-sig3");

    map.put("client_id", "YOUR_CLIENT_ID");
    map.put("client_key", "YOUR_CLIENT_KEY");
    map.put("os", "android");
    map.put("source", String.valueOf(18));
    // The channel value is sent under both product and channel.
    if (!TextUtils.isEmpty(config.channel())) {
      map.put("product", config.channel());
    }
    if (!TextUtils.isEmpty(config.platform())) {
      map.put("platform", config.platform());
    }

    if (!TextUtils.isEmpty(config.channel())) {
      map.put("channel", config.channel());
    }

    if (!TextUtils.isEmpty(config.kpn())) {
      map.put("kpn", config.kpn());
    }

    if (!TextUtils.isEmpty(config.kpf())) {
      map.put("kpf", config.kpf());
    }

    if (!TextUtils.isEmpty(agent.accessToken())) {
      map.put("kuaishou.open.live_st", agent.accessToken());
    }

    if (!TextUtils.isEmpty(agent.getKwaiUserId())) {
      map.put("userId", agent.getKwaiUserId());
    }
    return map;
  }

  /**
   * Switches host on every second failure. For example, with three hosts at index 2, the second
   * failure resets the count to 0 and wraps the index to 0.
   */
  void switchHostOnFailure() {
    hostFailures++;
    if (hostFailures >= 2) {
      hostFailures = 0;
      nextHost();
    }
  }

  /**
   * The scheme follows the SDK config's https flag. The host is fixed when the URL is built, so a
   * later switch leaves already-built requests unchanged.
   */
  String buildFullUrl(String relativePath) {
    if (LivePlaySDK.get().getConfig().isHttpsRequest()) {
      return "https://" + currentHost() + relativePath;
    } else {
      return "http://" + currentHost() + relativePath;
    }
  }

  String currentHost() {
    return hosts.get(hostIndex);
  }

  IOException toIOException(Throwable t) {
    if (t instanceof IOException) {
      return (IOException) t;
    }
    return new IOException(t);
  }

  void nextHost() {
    hostIndex = (hostIndex + 1) % hosts.size();
  }

  /**
   * Drops every cookie the server sets. For each request it builds one cookie per common param
   * that has a non-empty name and value, with the request's host as the domain.
   */
  public class ParamCookieJar implements CookieJar {

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
      // do nothing
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
      List<Cookie> cookieList = new ArrayList<>();
      Map<String, String> commonParams = commonParams();
      for (Map.Entry<String, String> entry : commonParams.entrySet()) {
        if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
          continue;
        }
        Cookie cookie = newCookie(entry.getKey(), entry.getValue(), url.host());
        cookieList.add(cookie);
      }
      return cookieList;
    }

    private Cookie newCookie(String name, String value, String domain) {
      return new Cookie.Builder()
          .domain(domain)
          .name(name)
          .value(value)
          .build();
    }
  }
}
