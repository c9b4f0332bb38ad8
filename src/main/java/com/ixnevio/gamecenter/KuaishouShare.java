/*
 * Shares images through the SDK in two ways: urlShare maps a channel name to one of the int
 * constants and reports the outcome to the game through a result callback. localShare reads a
 * local file into bytes with image2Bytes and hands them to ShareManager with no callback; a file
 * it cannot read is reported to the game as ksShareFailed.
 */
package com.ixnevio.gamecenter;

import android.app.Activity;

import com.kwai.common.share.AllInShareListener;
import com.kwai.opensdk.kwaigame.client.Share;
import com.kwai.opensdk.kwaigame.client.model.ShareModel;
import com.kwai.opensdk.share.ShareManager;
import com.ixnevio.gamecenter.utl.YKLog;

import java.io.File;
import java.io.FileInputStream;

/**
 * 分享功能
 *
 */
public class KuaishouShare extends GameCenterActivity {

    /**
     * Channel codes handed to Share.share; DEFAULT is what any unrecognised channel name falls
     * back to.
     */
    public static final int DEFAULT = 0;
    public static final int WEI_BO = 1;
    public static final int WEI_XIN_SESSION = 2;
    public static final int WEI_XIN_TIMELINE = 3;

    public static final int QQ = 4;
    public static final int QQ_ZONE = 5;

    KuaishouShare() {}

    public static KuaishouShare getInstance() {
        return new KuaishouShare();
    }

    public void urlShare(String url, String channel) {
        YKLog.getInstance().ykLog("ksshare url:" + url);

        ShareModel shareModel = ShareModel.createImage( url);
        // Starts at DEFAULT (0), so a null or unmatched channel shares with 0; for example
        // "QQ_ZONE" gives 5 and "WEI_BO" gives 1.
        int shareChannel = 0;
        if ("WEI_BO".equals(channel)) {
            shareChannel = WEI_BO;
        } else if ("QQ".equals(channel)){
            shareChannel = QQ;
        } else if ("WEI_XIN_SESSION".equals(channel)) {
            shareChannel = WEI_XIN_SESSION;
        } else if ("WEI_XIN_TIMELINE".equals(channel)) {
            shareChannel = WEI_XIN_TIMELINE;
        } else if ("QQ_ZONE".equals(channel)) {
            shareChannel = QQ_ZONE;
        }
        Share.share(shareModel, new AllInShareListener() {
            @Override
            public void onResult(int code, String msg) {
                YKLog.getInstance().ykLog("ks share i:" + code + " s: " + msg);
                // 0 sends ksShareSuccess, codes 6001 to 6004 send ksShareFailed with a reason, and
                // any other code sends nothing.
                if (code == 0) {
                    //成功
                    sendMessageToUnityPlayer("ksShareSuccess", "");
                } else if (code == ShareManager.FAILED) {
                    //失败
                    sendMessageToUnityPlayer("ksShareFailed", "分享失败");
                } else if (code == 6002) {
                    //取消
                    sendMessageToUnityPlayer("ksShareFailed", "分享取消");
                } else if (code == 6003) {
                    //数据错误
                    sendMessageToUnityPlayer("ksShareFailed", "分享数据错误");
                } else if (code == 6004) {
                    //分享渠道不支持
                    sendMessageToUnityPlayer("ksShareFailed", "分享渠道不支持");
                }
            }
        }, shareChannel);
    }

    public void localShare(String path, String title, String name, String url, Activity activity) {
        YKLog.getInstance().ykLog("ksshare path:" + path);
        // If reading fails, image is null and the game hears a data error, as urlShare reports it.
        byte[] image = image2Bytes(path);
        if (image == null) {
            sendMessageToUnityPlayer("ksShareFailed", "分享数据错误");
            return;
        }
        ShareManager.getInstance().shareMessage(activity, Basic.mGameUserId, "", url, title, name, image);
    }

    public byte[] image2Bytes(String path) {
        byte[] b = null;
        try {
            FileInputStream is  = new FileInputStream(new File(path));
            // The array is sized from available() and filled by a single read call, whose return
            // value is not checked.
            b = new byte[is.available()];
            is.read(b);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }
}
