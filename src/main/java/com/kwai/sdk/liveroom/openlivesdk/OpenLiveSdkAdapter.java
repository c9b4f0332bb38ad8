/*
 * Connects the app's login and environment to LivePlaySDK and turns its room events into
 * LiveRoomListener calls. startWithConfig must run first: it hands the SDK an agent that reads the
 * token and user id from LiveRoomApi on each request. It also picks channel, device id, host and
 * HTTPS from the SDK environment listener. enterRoom prepares a room handler, attaches one
 * listener that forwards room info, counts, messages, live end and failures, and only then starts
 * the connection.
 */
package com.kwai.sdk.liveroom.openlivesdk;

import android.app.Application;

import com.kwai.gzone.live.opensdk.LivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.LivePlaySDKAgent;
import com.kwai.gzone.live.opensdk.interfaces.LivePlaySDKConfig;
import com.kwai.gzone.live.opensdk.interfaces.LivePlaySDKListener;
import com.kwai.gzone.live.opensdk.interfaces.LivePrepareInfo;
import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.gzone.live.opensdk.model.Location;
import com.kwai.gzone.live.opensdk.model.UserInfo;
import com.kwai.gzone.live.opensdk.model.message.QLiveDataBundle;
import com.kwai.sdk.liveroom.LiveRoomApi;
import com.kwai.sdk.liveroom.LiveRoomErrorCode;
import com.kwai.sdk.liveroom.LiveRoomHandler;
import com.kwai.sdk.liveroom.LiveRoomListener;
import com.kwai.sdk.liveroom.common.Log;

import java.util.Arrays;
import java.util.List;

public class OpenLiveSdkAdapter {

    private static final String TAG  ="OpenLiveSdkAdapter";

    /**
     * The agent is queried by the SDK later, so it returns the login that is current at each call
     * rather than the one present at startup.
     */
    public static void startWithConfig(Application context) {
        LivePlaySDK.get().startWithConfig(context,
            LivePlaySDKConfig.builder()
                .agent(new LivePlaySDKAgent() {
                    @Override
                    public String accessToken() {
                        // No login yields a null token and user id instead of throwing.
                        if(LiveRoomApi.getInstance().getLoginInfo()==null){
                            return null;
                        }
                        return LiveRoomApi.getInstance().getLoginInfo().getAccessToken();
                    }

                    @Override
                    public String getKwaiUserId() {
                        if(LiveRoomApi.getInstance().getLoginInfo()==null){
                            return null;
                        }
                        return LiveRoomApi.getInstance().getLoginInfo().getUid();
                    }

                    @Override
                    public String getSocketAddr() {
                        // Null socket address and location leave both to the SDK.
                        return null;
                    }

                    @Override
                    public Location location() {
                        return null;
                    }
                })
                .channel(LiveRoomApi.getInstance().getSDKEnvListener()==null?"": LiveRoomApi.getInstance().getSDKEnvListener().getChannel())
                .deviceId(LiveRoomApi.getInstance().getSDKEnvListener()==null?"": LiveRoomApi.getInstance().getSDKEnvListener().getDeviceId())
                .platform(LiveRoomApi.getInstance().getSDKEnvListener()==null?"": LiveRoomApi.getInstance().getSDKEnvListener().getPlatform())
                .productName(LiveRoomApi.getInstance().getSDKEnvListener()!=null&&LiveRoomApi.getInstance().getSDKEnvListener().getProductName()!=null?LiveRoomApi.getInstance().getSDKEnvListener().getProductName():"")
                .debugMode(true)
                .hosts(Arrays.asList(LiveRoomApi.getInstance().getSDKEnvListener()!=null&&LiveRoomApi.getInstance().getSDKEnvListener().isTestEnv()? "stream-test.example":"stream.example"))
                .httpsRequest(LiveRoomApi.getInstance().getSDKEnvListener()==null||!LiveRoomApi.getInstance().getSDKEnvListener().isTestEnv())
                .build()
        );
    }


    /**
     * Results come back only through liveRoomListener, which may be null. Success arrives as
     * onEnterRoomSuccess once the connection is established, and failure arrives as
     * onEnterRoomError.
     */
    public static void enterRoom(final String anchorId, final String liveStreamId, final LiveRoomListener liveRoomListener) {

        // Not logged in means an empty token, not null, is passed to prepareRoom.
        String accessToken = LiveRoomApi.getInstance().getLoginInfo()==null?"": LiveRoomApi.getInstance().getLoginInfo().getAccessToken();
        final RoomHandler roomHandler = LivePlaySDK.get().prepareRoom(accessToken,
                LivePrepareInfo.builder().authorId(anchorId).liveStreamId(liveStreamId).build());
        // The listener is registered under the key "default" before enterRoom below, so no early
        // event can be missed.
        roomHandler.addListener("default", new LivePlaySDKListener() {

            @Override
            public void onPreConnectStart() {

            }

            @Override
            public void onPreConnectSuccess(RoomHandler.LiveRoomInfo info) {

                // 获取roomInfo
                if (liveRoomListener != null) {
                    liveRoomListener.onRoomInfoUpdate((info));
                }
            }

            @Override
            public void onPreConnectError(Throwable t) {
                Log.e(TAG, "" + t.getMessage());
                if (liveRoomListener != null) {
                    // All three connection failures report code "104" and differ only in the
                    // message text, for example "connect error ,  onConnectionInterrupt ".
                    liveRoomListener.onEnterRoomError(anchorId, LiveRoomErrorCode.ERROR_CODE_CONNECT_ERROR, String.format("connect error , %s"," onPreConnectError,e:" + t.getMessage()));
                }
            }

            @Override
            public void onConnectionStart() {

            }

            @Override
            public void onConnectionEstablished() {
                if (liveRoomListener != null) {
                    // The wrapper keeps the SDK room handler, and the stream id is taken from the
                    // prepared room info rather than from the liveStreamId argument.
                    LiveRoomHandler handler = new LiveRoomHandler(roomHandler);
                    handler.setLiveStreamId(roomHandler.getPreparedRoomInfo().getLiveStreamId());
                    liveRoomListener.onEnterRoomSuccess(anchorId, handler);
                }
            }

            @Override
            public void onConnectionInterrupt() {
                Log.e(TAG, " onConnectionInterrupt");
                if (liveRoomListener != null) {
                    liveRoomListener.onEnterRoomError(anchorId, LiveRoomErrorCode.ERROR_CODE_CONNECT_ERROR, String.format("connect error , %s"," onConnectionInterrupt "));
                }
            }

            @Override
            public void onConnectException(Throwable t) {
                Log.e(TAG, " onConnectException ," + t.getMessage());
                if (liveRoomListener != null) {
                    liveRoomListener.onEnterRoomError(anchorId, LiveRoomErrorCode.ERROR_CODE_CONNECT_ERROR, String.format("connect error , %s"," onConnectException ," + t.getMessage()));
                }
            }

            @Override
            public void onReconnectionRequestStart() {

            }

            @Override
            public void onReconnectRequestSuccess(RoomHandler.LiveRoomInfo info) {
                // 获取roomInfo
                if (liveRoomListener != null) {
                    // A reconnect refreshes room info through the same callback as the first
                    // connect.
                    liveRoomListener.onRoomInfoUpdate(info);
                }
            }

            @Override
            public void onReconnectRequestError(Throwable throwable, boolean isRetried) {

            }

            @Override
            public void onAuthorPause(ILivePlaySDK.AuthorPauseReason reason, long leftTimeMs) {
                if (liveRoomListener != null) {
                    liveRoomListener.onAuthorPause(reason, leftTimeMs);
                }
            }

            @Override
            public void onAuthorResume() {
                if (liveRoomListener != null) {
                    liveRoomListener.onAuthorResume();
                }
            }

            @Override
            public void onTopUserChanged(List<UserInfo> topUsers) {

            }

            @Override
            public void onWatchingCountChanged(long totalWatchingCount) {
                if (liveRoomListener != null) {
                    liveRoomListener.onAudienceCountChanged(totalWatchingCount);
                }
            }

            @Override
            public void onLikeCountChanged(long likeCount, String formatCount) {
                if (liveRoomListener != null) {
                    liveRoomListener.onLikeCountChanged(likeCount, formatCount);
                }
            }

            @Override
            public void onAssistantStatusChange(UserInfo userInfo, ILivePlaySDK.AssistantType type) {

            }

            @Override
            public void onLiveStop(RoomHandler.LiveRoomEndInfo liveRoomEndInfo) {
                if (liveRoomListener != null) {
                    liveRoomListener.onLiveEnd(liveRoomEndInfo);
                }
            }

            @Override
            public void onAccessTokenException() {
                if(LiveRoomApi.getInstance().getSDKEnvListener()!=null){
                    // Token expiry goes to the environment listener with the current login info,
                    // and the room listener is not told.
                    LiveRoomApi.getInstance().getSDKEnvListener().onAccessTokenExpired(LiveRoomApi.getInstance().getLoginInfo());
                }else{
                    Log.e("liveroom", "accessToken error and SdkEnvListener is null");
                }
            }

            @Override
            public void onFeedReceived(QLiveDataBundle dataBundle) {
                if (liveRoomListener != null) {
                    liveRoomListener.onReceiveMessage(dataBundle);
                }
            }
        });

        // Starts the connection; every result arrives through the listener above.
        roomHandler.enterRoom();
    }

}
