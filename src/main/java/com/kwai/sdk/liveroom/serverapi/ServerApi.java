/*
 * Makes blocking HTTP calls to the live host to fetch gift lists and to post comments, likes and
 * gifts, each returning an HttpResponse whose code tells the outcome. Every method builds a URL
 * from Constants.getLiveHost() and the login info in LiveRoomApi, then sends it through an
 * OkHttpClient from OkHttpManager with call.execute(), which blocks the calling thread. Failures
 * inside the request become codes rather than exceptions: -105 when a precondition fails, -103
 * when the call throws or gives no response, the HTTP status on a non-2xx reply, -104 when the
 * body cannot be parsed, and otherwise the server's result field, where 1 means success. The
 * posting calls check isLogin first.
 */
package com.kwai.sdk.liveroom.serverapi;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.opensdk.livecommon.http.HttpResponse;
import com.kwai.sdk.liveroom.LiveRoomApi;
import com.kwai.sdk.liveroom.common.Constants;
import com.kwai.sdk.liveroom.model.Gift;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ServerApi {


    /**
     * Fetches the gift panel for liveId. On result 1 the data field is read as a string and parsed
     * by Gson into a list of Gift; on any other result the data stays unset. For example, a reply
     * with result 1 and a data array gives code "1" plus the list, while result 0 gives code "0"
     * and no data.
     */
    public static final HttpResponse<List<Gift>> getGiftsPanel(String liveId) {

        HttpResponse<List<Gift>> httpResponse = new HttpResponse<>();
        // A null or empty liveId, or no login info yet, stops here with -105, and no request is
        // sent.
        if (TextUtils.isEmpty(liveId) || LiveRoomApi.getInstance().getLoginInfo() == null) {
            httpResponse.setCode(String.valueOf(-105));
            return httpResponse;
        }

        String url = Constants.getLiveHost() + "gifts/panel?app_id=" + LiveRoomApi.getInstance().getLoginInfo().getAppId() + "&live_id=" + liveId;

        try {
            Request.Builder builder = OkHttpManager.getDefaultRequestBuild();
            builder.url(url).get();

            OkHttpClient client = OkHttpManager.getOkHttpClient(null);
            Call call = client.newCall(builder.build());
            Response response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    // If reading the body throws, the outer catch records -103 rather than -104.
                    String bodyStr = response.body().string();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(bodyStr);
                        // 设置错误码
                        httpResponse.setCode(String.valueOf(jsonObject.optInt("result")));

                        if (jsonObject.optInt("result") == 1) {
                            // 请求成功，解析data
                            String strData = jsonObject.optString("data");
                            httpResponse.setData(new Gson().fromJson(strData, new TypeToken<List<Gift>>() {
                            }.getType()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        httpResponse.setCode(String.valueOf(-104));
                    }


                } else {
                    // A non-2xx HTTP status, such as 500, becomes the code "500", and the body is
                    // closed unread.
                    httpResponse.setCode(String.valueOf(response.code()));
                    response.close();
                }
            } else {
                httpResponse.setCode(String.valueOf(-103));
            }

        } catch (Exception e) {
            httpResponse.setCode(String.valueOf(-103));
        }


        return httpResponse;
    }

    /**
     * Follows the same flow as getGiftsPanel but against the gifts/display path, except that a
     * parse failure is not printed.
     */
    public static final HttpResponse<List<Gift>> getGiftsDisplay(String liveId) {
        HttpResponse<List<Gift>> httpResponse = new HttpResponse<List<Gift>>();

        if (TextUtils.isEmpty(liveId) || LiveRoomApi.getInstance().getLoginInfo() == null) {
            httpResponse.setCode(String.valueOf(-105));
            return httpResponse;
        }

        String url = Constants.getLiveHost() + "gifts/display?app_id=" + LiveRoomApi.getInstance().getLoginInfo().getAppId() + "&live_id=" + liveId;

        try {
            Request.Builder builder = OkHttpManager.getDefaultRequestBuild();
            builder.url(url).get();

            OkHttpClient client = OkHttpManager.getOkHttpClient(null);
            Call call = client.newCall(builder.build());
            Response response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    String bodyStr = response.body().string();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(bodyStr);
                        // 设置错误码
                        httpResponse.setCode(String.valueOf(jsonObject.optInt("result")));

                        if (jsonObject.optInt("result") == 1) {
                            // 请求成功，解析data
                            String strData = jsonObject.optString("data");
                            Type type = new TypeToken<List<Gift>>() {
                            }.getType();
                            httpResponse.setData(new Gson().fromJson(strData, type));
                        }
                    } catch (Exception e) {
                        httpResponse.setCode(String.valueOf(-104));
                    }


                } else {
                    httpResponse.setCode(String.valueOf(response.code()));
                    response.close();
                }

            } else {
                httpResponse.setCode(String.valueOf(-103));
            }

        } catch (Exception e) {
            httpResponse.setCode(String.valueOf(-103));
        }

        return httpResponse;
    }

    ///comment  app_id,live_id,comment,game_id,game_token
    public static final HttpResponse sendComment(String liveId, String comment) {

        // Posts a JSON body with live_id and comment to the comment path. Only the login is
        // checked: a null liveId is sent as an empty string, and comment is sent as given. The
        // code and the server msg are taken from the reply, and no data is set.
        HttpResponse httpResponse = new HttpResponse<>();

        if (!isLogin()) {
            httpResponse.setCode(String.valueOf(-105));
            return httpResponse;
        }

        String url = Constants.getLiveHost() + "comment?app_id=" + LiveRoomApi.getInstance().getLoginInfo().getAppId();

        try {
            final MediaType JSON = MediaType.parse("application/json");
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("live_id", liveId == null ? "" : liveId);
            jsonObject.addProperty("comment", comment);

            RequestBody requestBody =
                    RequestBody.create(JSON, jsonObject.toString());

            Request.Builder builder = OkHttpManager.getDefaultRequestBuild();
            builder.post(requestBody).url(url);


            // game_id and game_token from the login info are handed to getOkHttpClient as the
            // per-call map, whereas the gift fetches and sendGift pass null.
            Map<String, String> customHeaders = new HashMap<>(2);
            customHeaders.put("game_id", LiveRoomApi.getInstance().getLoginInfo().getGameId());
            customHeaders.put("game_token", LiveRoomApi.getInstance()
                    .getLoginInfo().getGameToken());

            OkHttpClient client = OkHttpManager.getOkHttpClient(customHeaders);
            Call call = client.newCall(builder.build());
            Response response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    try {
                        String bodyStr = response.body().string();
                        JSONObject jsonObjectRsult = new JSONObject(bodyStr);
                        // 设置错误码
                        httpResponse.setCode(String.valueOf(jsonObjectRsult.optInt("result")));
                        httpResponse.setErrorMsg(jsonObjectRsult.optString("msg"));

                    } catch (Exception e) {
                        httpResponse.setCode(String.valueOf(-104));
                    }


                } else {
                    httpResponse.setCode(String.valueOf(response.code()));
                    response.close();
                }
            } else {
                httpResponse.setCode(String.valueOf(-103));
            }

        } catch (Exception e) {
            httpResponse.setCode(String.valueOf(-103));
        }

        return httpResponse;

    }

    /**
     * 发送点赞信息
     */
    public static final HttpResponse sendLike(String liveId) {

        // Both a non-empty liveId and a login are required, and if either check fails the result
        // is -105 without a request.
        HttpResponse httpResponse = new HttpResponse<>();
        if (TextUtils.isEmpty(liveId)) {
            httpResponse.setCode(String.valueOf(-105));
            return httpResponse;
        }


        if (!isLogin()) {
            httpResponse.setCode(String.valueOf(-105));
            return httpResponse;
        }

        String url = Constants.getLiveHost() + "like?app_id=" + LiveRoomApi.getInstance().getLoginInfo().getAppId() + "&live_id=" + liveId;

        try {

            // The like carries no fields, because app_id and live_id travel in the query string,
            // so an empty form body is posted.
            FormBody.Builder builders = new FormBody.Builder();

            Request.Builder builder = OkHttpManager.getDefaultRequestBuild();
            builder.post(builders.build()).url(url);


            Map<String, String> customHeaders = new HashMap<String, String>(2);
            customHeaders.put("game_id", LiveRoomApi.getInstance().getLoginInfo().getGameId());
            customHeaders.put("game_token", LiveRoomApi.getInstance().getLoginInfo().getGameToken());

            OkHttpClient client = OkHttpManager.getOkHttpClient(customHeaders);
            Call call = client.newCall(builder.build());
            Response response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    try {
                        String bodyStr = response.body().string();

                        // Logs the raw reply body under the tag live before parsing it.
                        Log.d("live", "result:" + bodyStr);
                        JSONObject jsonObjectRsult = new JSONObject(bodyStr);
                        // 设置错误码
                        httpResponse.setCode(String.valueOf(jsonObjectRsult.optInt("result")));
                        httpResponse.setErrorMsg(jsonObjectRsult.optString("msg"));

                    } catch (Exception e) {
                        httpResponse.setCode(String.valueOf(-104));
                    }


                } else {
                    httpResponse.setCode(String.valueOf(response.code()));
                    response.close();
                }
            } else {
                httpResponse.setCode(String.valueOf(-103));
            }

        } catch (Exception e) {
            httpResponse.setCode(String.valueOf(-103));
        }

        return httpResponse;

    }


    /**
     * Posts one gift send as JSON with seq_id, gift_id, batch_size, combo_key and
     * client_timestamp, all taken as given by the caller. The result code and msg come from the
     * reply in the same way as for sendComment.
     */
    public static final HttpResponse sendGift(String seqId, int giftId, int batchSize, String comboKey, long clientTimestamp) {

        HttpResponse httpResponse = new HttpResponse<>();
        if (!isLogin()) {
            httpResponse.setCode(String.valueOf(-105));
            return httpResponse;

        }


        // Unlike the other calls, game_id and access_token ride in the query string here, and the
        // client is built with a null map.
        String url = Constants.getLiveHost() + "send?app_id=" + LiveRoomApi.getInstance().getLoginInfo().getAppId()
                + "&game_id=" + LiveRoomApi.getInstance().getLoginInfo().getGameId() + "&access_token=" + LiveRoomApi.getInstance().getLoginInfo().getAccessToken();

        try {
            final MediaType JSON = MediaType.parse("application/json");
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("seq_id", seqId);
            jsonObject.addProperty("gift_id", giftId);
            jsonObject.addProperty("batch_size", batchSize);
            jsonObject.addProperty("combo_key", comboKey);
            jsonObject.addProperty("client_timestamp", clientTimestamp);


            RequestBody requestBody =
                    RequestBody.create(JSON, jsonObject.toString());

            Request.Builder builder = OkHttpManager.getDefaultRequestBuild();
            builder.post(requestBody).url(url);


            OkHttpClient client = OkHttpManager.getOkHttpClient(null);
            Call call = client.newCall(builder.build());
            Response response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    try {
                        String bodyStr = response.body().string();

                        JSONObject jsonObjectRsult = new JSONObject(bodyStr);
                        // 设置错误码
                        httpResponse.setCode(String.valueOf(jsonObjectRsult.optInt("result")));
                        // msg is stored for every reply that parses, whether it succeeded or not.
                        httpResponse.setErrorMsg(jsonObjectRsult.optString("msg"));

                    } catch (Exception e) {
                        httpResponse.setCode(String.valueOf(-104));
                    }


                } else {
                    httpResponse.setCode(String.valueOf(response.code()));
                    response.close();
                }

            } else {
                httpResponse.setCode(String.valueOf(-103));
            }

        } catch (Exception e) {
            httpResponse.setCode(String.valueOf(-103));
        }

        return httpResponse;

    }


    /**
     * True only when login info exists and the app id, game id, game token and access token are
     * all non-empty. Each part is read afresh from LiveRoomApi on every call.
     */
    public static boolean isLogin() {
        return LiveRoomApi.getInstance().getLoginInfo() != null &&
                !TextUtils.isEmpty(LiveRoomApi.getInstance().getLoginInfo().getAppId()) &&
                !TextUtils.isEmpty(LiveRoomApi.getInstance().getLoginInfo().getGameId()) &&
                !TextUtils.isEmpty(LiveRoomApi.getInstance().getLoginInfo().getGameToken()) &&
                !TextUtils.isEmpty(LiveRoomApi.getInstance().getLoginInfo().getAccessToken());
    }
}
