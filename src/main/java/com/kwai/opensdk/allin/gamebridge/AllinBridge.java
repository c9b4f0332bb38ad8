/*
 * Dispatches JSON requests from the game to handler singletons and sends JSON replies back as
 * broadcasts within the host app. sendRequest parses an envelope holding "header" and "request",
 * uses getTargetBridge to pick a handler from request.router, then uses reflection to call the
 * handler method named by request.function, passing it the whole envelope. Handlers answer later
 * through sendAllinResponse. It keeps the request's header, copies function and router into a
 * "response" object, and broadcasts the result. setApplication must run before any reply is sent,
 * because sendResponse reads the stored Application for both the package name and the broadcast.
 */
package com.kwai.opensdk.allin.gamebridge;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.allin.gamebridge.bean.HeaderBean;
import com.kwai.opensdk.allin.gamebridge.bean.allinsdkclient.BaseBean;
import com.kwai.opensdk.allin.gamebridge.bridges.AccountBridge;
import com.kwai.opensdk.allin.gamebridge.bridges.AppBridge;
import com.kwai.opensdk.allin.gamebridge.bridges.DownloaderBridge;
import com.kwai.opensdk.allin.gamebridge.bridges.LauncherBridge;
import com.kwai.opensdk.allin.gamebridge.bridges.SubGameSDKBridge;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class AllinBridge {

    private static final String TAG = AllinBridge.class.getSimpleName();

    /**
     * Created eagerly. The Application it holds is the shared state that every reply depends on.
     */
    private static AllinBridge INSTANCE = new AllinBridge();

    private Application mApplication;

    public static AllinBridge getInstance () {
        return INSTANCE;
    }

    public Application getApplication() {

        return mApplication;
    }

    /**
     * Also hands the Application to AppBridge, which loads its properties and starts tracking
     * activities from here on.
     */
    public void setApplication(Application application) {
        mApplication = application;
        AppBridge.getInstance().setApplication(application);
    }

    /**
     * An envelope such as
     * {"header":{...},"request":{"router":"Account","function":"login","data":{...}}} ends up in
     * AccountBridge.login with the whole object. Malformed JSON, a missing request, an unknown
     * router or a missing method all throw inside this try. The exception is logged and the game
     * gets no reply.
     */
    public void sendRequest(final String params) {
        try {
            Flog.d(TAG, "sendRequest: " + params);
            JSONObject allInBridgeJSONObject = new JSONObject(params);
            JSONObject headerJSONObject = allInBridgeJSONObject.optJSONObject("header");
            JSONObject requestJSONObject = allInBridgeJSONObject.optJSONObject("request");
            String function = requestJSONObject.optString("function");
            String router = requestJSONObject.optString("router");
            Object target = getTargetBridge(router);
            // getDeclaredMethod looks only at methods declared on the handler's own class that
            // take exactly one JSONObject. When nothing matches it throws NoSuchMethodException
            // instead of returning null. An exception thrown inside the handler arrives wrapped in
            // InvocationTargetException and is caught below.
            Method method = target.getClass().getDeclaredMethod(function, JSONObject.class);
            if (method != null) {
                method.invoke(target, allInBridgeJSONObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Flog.e(TAG, e.getMessage());
        }
    }

    /**
     * Maps a router name to its handler singleton and is shared with AppBridge.isSupportFunction.
     * Unknown names give null, and a null router makes the string switch throw
     * NullPointerException.
     */
    public Object getTargetBridge(String router) {
        Object target = null;
        switch (router) {
            case "Account":
                target = AccountBridge.getInstance();
                break;
            case "App":
                target = AppBridge.getInstance();
                break;
            case "SubGame":
                target = SubGameSDKBridge.getInstance();
                break;
            case "Downloader":
                target = DownloaderBridge.getInstance();
                break;
            case "Launcher":
                target = LauncherBridge.getInstance();
                break;
            default:
                break;
        }

        return target;
    }

    /**
     * Builds the header for messages the SDK starts itself, such as forceLogout. The session id is
     * the current time in milliseconds, so two headers built in the same millisecond get the same
     * id. If Gson's output fails to parse, an empty object is returned.
     */
    public JSONObject getHeaderJSON() {
        JSONObject headerJSONObject = new JSONObject();
        HeaderBean headerBean = new HeaderBean();
        headerBean.setMessageVersion("1.27.9");
        headerBean.setNeedCallback(false);
        headerBean.setPlatForm("Android");
        headerBean.setNavigation("SDKToGame");
        headerBean.setSessionId(System.currentTimeMillis() + "");
        String headerJSON = new Gson().toJson(headerBean, HeaderBean.class);
        try {
            headerJSONObject = new JSONObject(headerJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return headerJSONObject;
    }

    /**
     * Produces {"header":{...},"response":{"function":...,"router":...,"error":...,"data":...}}
     * and leaves out error and data when they are null. When "request" is missing, optString gives
     * "" and Gson returns null for empty input, so an empty BaseBean supplies function and router.
     */
    public void sendAllinResponse(JSONObject requestObject, JSONObject errorObject, JSONObject dataObject) {
        try {
            // 主JSON
            JSONObject main = new JSONObject();
            if (requestObject == null) {
                requestObject = new JSONObject();
            }
            JSONObject headerObject = requestObject.optJSONObject("header");
            if (headerObject == null) {
                headerObject = new JSONObject();
            }
            // The header object taken from the request is modified in place, so the caller's
            // envelope also ends up with navigation set to SDKToGame.
            headerObject.put("navigation", "SDKToGame");

            main.put("header", headerObject);

            // response JSON
            JSONObject response = new JSONObject();
            BaseBean baseBean = new Gson().fromJson(requestObject.optString("request"), BaseBean.class);
            if (baseBean == null) {
                baseBean = new BaseBean();
            }
            response.put("function", baseBean.getFunction());
            response.put("router", baseBean.getRouter());
            if (errorObject != null) {
                response.put("error", errorObject);
            }
            if (dataObject != null) {
                response.put("data", dataObject);
            }
            main.put("response", response);

            // Any failure here is only printed, including a null Application inside sendResponse,
            // so the game then gets no reply.
            getInstance().sendResponse(main.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendResponse(String messageBean) {
        // the body may carry user tokens, so only its size is logged
        Flog.d(TAG, "sendResponse: length " + messageBean.length());
        // setPackage limits delivery to receivers in the host app's own package.
        Intent intent = new Intent("com.kwai.opensdk.allin.bridge.GAME_RECEIVER");
        intent.setPackage(getInstance().getApplication().getPackageName());
        intent.putExtra("data", messageBean);
        getInstance().getApplication().sendBroadcast(intent);
    }

}
