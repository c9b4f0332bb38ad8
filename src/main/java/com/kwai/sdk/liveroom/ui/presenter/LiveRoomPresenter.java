/*
 * Turns the viewer's comment, like and gift actions into two things. The first is a local echo
 * pushed straight into BarrageDispatchManager, so the user's own message shows at once. The second
 * is a server request made through the listener's live-room handler. The listener is held only
 * weakly and is re-read on every use, so a missing listener drops the server side while the local
 * echo still runs. Echo, network and report work is queued with ThreadUtil.execute, and only the
 * listener's onSendGift callback is posted with executeUI. All presenters share one static like
 * timestamp, so the server throttle spans every instance.
 */
package com.kwai.sdk.liveroom.ui.presenter;

import android.text.TextUtils;

import com.kwai.common.utils.ThreadUtil;
import com.kwai.gzone.live.opensdk.model.UserInfo;
import com.kwai.gzone.live.opensdk.model.message.CommentMessage;
import com.kwai.gzone.live.opensdk.model.message.GiftMessage;
import com.kwai.gzone.live.opensdk.model.message.LikeMessage;
import com.kwai.opensdk.livecommon.ResUtil;
import com.kwai.opensdk.livecommon.http.HttpResponse;
import com.kwai.sdk.liveroom.LiveRoomApi;
import com.kwai.sdk.liveroom.model.Gift;
import com.kwai.sdk.liveroom.serverapi.LiveRoomReport;
import com.kwai.sdk.liveroom.ui.BarrageDispatchManager;
import com.kwai.sdk.liveroom.ui.SdkDefaultLiveRoomListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LiveRoomPresenter {

    /**
     * Minimum gap in milliseconds, measured with System.currentTimeMillis, between two likes that
     * are sent to the server.
     */
    private static final int LIKE_INTERVAL = 5000;
    /**
     * Static and starting at 0, so the first like in the process always passes the throttle, and
     * later likes are throttled across all presenters together.
     */
    private static long lastLikeTime;
    /**
     * Weak, so the presenter does not keep the listener alive; every access calls get() again
     * because the result can turn null between calls.
     */
    public WeakReference<SdkDefaultLiveRoomListener> sdkDefaultLiveRoomListenerWeakReference;

    public LiveRoomPresenter(SdkDefaultLiveRoomListener sdkDefaultLiveRoomListener) {
        this.sdkDefaultLiveRoomListenerWeakReference = new WeakReference<>(sdkDefaultLiveRoomListener);
    }

    /**
     * Empty or null text returns here, before any echo is shown or any request is made.
     */
    public void onSendCommentClick(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {

                CommentMessage commentMessage = new CommentMessage();
                commentMessage.mContent = text;
                commentMessage.mTime = System.currentTimeMillis();

                UserInfo userInfo = new UserInfo();
                userInfo.mKwaiId = LiveRoomApi.getInstance().getLoginInfo().getUid();
                userInfo.mHeadUrl = LiveRoomApi.getInstance().getLoginInfo().getUserIcon();

                commentMessage.setUser(userInfo);

                // The echo is shown before the server call and does not depend on it, so it stays
                // on screen even if every send attempt fails.
                BarrageDispatchManager.hanlerMySelfMessage(commentMessage);

                // Makes up to three send attempts; the loop returns on the first response whose
                // code is "1" and otherwise ends quietly after the third.
                for (int i = 0; i < 3; i++) {
                    if (sdkDefaultLiveRoomListenerWeakReference != null
                            && sdkDefaultLiveRoomListenerWeakReference.get() != null
                            && sdkDefaultLiveRoomListenerWeakReference.get().getLiveRoomHandler() != null) {

                        HttpResponse httpResponse = sdkDefaultLiveRoomListenerWeakReference.get()
                                .getLiveRoomHandler().sendComment(text);
                        if (httpResponse != null && httpResponse.getCode().equals(String.valueOf(1))) {
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * The local echo runs on every tap; only the server send and the report are throttled.
     */
    public void onSendLike() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {

                LikeMessage likeMessage = new LikeMessage();
                likeMessage.mTime = System.currentTimeMillis();

                UserInfo userInfo = new UserInfo();
                userInfo.mKwaiId = LiveRoomApi.getInstance().getLoginInfo().getUid();
                userInfo.mHeadUrl = LiveRoomApi.getInstance().getLoginInfo().getUserIcon();

                likeMessage.setUser(userInfo);
                BarrageDispatchManager.hanlerMySelfMessage(likeMessage);

            }
        });


        // Example: taps at t=0, 3000 and 6000 ms reach the server at 0 and 6000 only; at 3000 the
        // gap is under 5000, so the method returns after the echo.
        if (System.currentTimeMillis() - lastLikeTime < LIKE_INTERVAL) {
            return;
        }
        // The time is stamped on the calling thread before the async send is queued, so a second
        // quick tap is throttled even if the first request has not run yet.
        lastLikeTime = System.currentTimeMillis();

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (sdkDefaultLiveRoomListenerWeakReference != null
                        && sdkDefaultLiveRoomListenerWeakReference.get() != null
                        && sdkDefaultLiveRoomListenerWeakReference.get().getLiveRoomHandler() != null) {
                    sdkDefaultLiveRoomListenerWeakReference.get().getLiveRoomHandler().sendLike();
                }
            }
        });

        // Reached only by likes that passed the throttle.
        LiveRoomReport.report("wwp_like", null);
        LiveRoomReport.LIVE_LIKE_REPORT = false;
    }


    /**
     * Checks the balance, shows the new balance, echoes the gift locally, reports it, and then
     * tells the listener.
     */
    public void onSendGift(final Gift gift, final int count, int money) {

        // The send only goes ahead when money covers the unit price; money 9 with a unit price of
        // 10 shows the low-balance tip and stops, money 10 sends.
        if (money < gift.getUnitPrice()) {

            if (sdkDefaultLiveRoomListenerWeakReference != null && sdkDefaultLiveRoomListenerWeakReference.get() != null) {

                sdkDefaultLiveRoomListenerWeakReference.get().showTip(
                        ResUtil.getStringFromID(LiveRoomApi.getInstance().getContext(), "liveroom_tip_money"));
            }
            return;
        }
        if (sdkDefaultLiveRoomListenerWeakReference != null && sdkDefaultLiveRoomListenerWeakReference.get() != null) {
            // Shows the remaining amount; for example, money 100 and a unit price of 30 give "70".
            sdkDefaultLiveRoomListenerWeakReference.get().setCountInfo(String.valueOf(money - gift.getUnitPrice()));
        }

        onShowGift(gift, count);

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap();
                params.put("gid", "" + gift.getId());
                params.put("count", "" + count);
                LiveRoomReport.report("wwp_send_gift", params);
            }
        });

        // The listener callback is posted to the UI thread, while the echo and the report are
        // queued with ThreadUtil.execute.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (sdkDefaultLiveRoomListenerWeakReference != null && sdkDefaultLiveRoomListenerWeakReference.get() != null) {
                    sdkDefaultLiveRoomListenerWeakReference.get().onSendGift(gift, count);
                }
            }
        });
    }

    /**
     * Echo only: builds a gift message for the logged-in user and pushes it to
     * BarrageDispatchManager without calling the server. onSendGift calls this after the balance
     * check.
     */
    public void onShowGift(final Gift gift, final int count) {

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {

                GiftMessage giftMessage = new GiftMessage();
                giftMessage.mTime = System.currentTimeMillis();

                UserInfo userInfo = new UserInfo();
                userInfo.mKwaiId = LiveRoomApi.getInstance().getLoginInfo().getUid();
                userInfo.mHeadUrl = LiveRoomApi.getInstance().getLoginInfo().getUserIcon();
                userInfo.mName = LiveRoomApi.getInstance().getLoginInfo().getUserName();
                giftMessage.setUser(userInfo);

                giftMessage.mGiftId = gift.getId();
                // The combo stays at 1, and the chosen count goes in mCount, which ComboHandler
                // shows.
                giftMessage.mComboCount = 1;
                giftMessage.mCount = count;
                // The key is "self_" plus the current time, so two sends in different milliseconds
                // get different keys.
                giftMessage.mMergeKey = "self_" + System.currentTimeMillis();

                BarrageDispatchManager.hanlerMySelfMessage(giftMessage);
            }
        });

    }


}
