/*
 * Builds a full-screen live-room list panel over an Activity, with a title bar (back button and an
 * optional start-live button) above a body that shows either an H5 WebView with a thin progress
 * bar or a no-network placeholder. show() builds a new panel on the UI thread, first releasing any
 * earlier one held in the static mListView, and hands it to ViewManager. Once attached,
 * refreshState picks the body from the active network type, reports a statistics event and loads
 * mUrl. An inner event handler forwards open-live events to LiveRoomApi.enter. release(), reached
 * from the back key, the settings key, the back button or the start button, detaches the panel,
 * destroys the WebView and clears the static reference.
 */
package com.kwai.sdk.liveroom.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kwai.common.internal.event.KwaiEventHandler;
import com.kwai.common.internal.web.AllInDefaultWebView;
import com.kwai.common.internal.web.WebViewJsBridgeProxyManager;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.view.ViewManager;
import com.kwai.opensdk.livecommon.ResUtil;
import com.kwai.opensdk.livecommon.RomUtils;
import com.kwai.opensdk.livecommon.ViewUtil;
import com.kwai.sdk.liveroom.LiveRoomApi;
import com.kwai.sdk.liveroom.LiveRoomListener;
import com.kwai.sdk.liveroom.LiveRoomSimpleListener;
import com.kwai.sdk.liveroom.LiveRoomStartLiveListener;
import com.kwai.sdk.liveroom.LiveRoomType;
import com.kwai.sdk.liveroom.SDKEnvListener;
import com.kwai.sdk.liveroom.common.Log;
import com.kwai.sdk.liveroom.event.OpenLiveEvent;
import com.kwai.sdk.liveroom.ui.tip.DialogView;
import com.kwai.sdk.liveroom.web.bridge.LiveBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The panel registers itself as its own attach-state listener, so attaching it to a window is what
 * triggers the network check and page load.
 */
public class LiveListView extends FrameLayout implements View.OnAttachStateChangeListener {

    /**
     * Holds at most one live panel at a time: show() releases the previous one, release() clears
     * it, and detaching clears it only if it still points at the detaching panel.
     */
    public static LiveListView mListView;

    private LinearLayout mListLayout;
    private LiveRoomListener mRoomListener;
    private LiveRoomStartLiveListener mStartListener;
    private LiveRoomType[] mTypes;

    //标题
    private RelativeLayout mTitleLayout;
    /**
     * Registered in init and unregistered in both release and onViewDetachedFromWindow, so
     * open-live events reach only a panel that is still showing.
     */
    private EventHandler mEventHandler;

    //网络请求loading
    private SeekBar progressBar;

    //主页面  H5
    private AllInDefaultWebView mWebView;
    /**
     * Recreated on every loadUrl call; release passes mUrl to its onDestory for cleanup.
     */
    private WebViewJsBridgeProxyManager mJsManager;
    private String mUrl;

    //无网络时显示的页面
    private LinearLayout mEmptyView;

    //SSL相关
    private boolean mIsAllowSSL;

    //是否是横屏
    private boolean mIsLandScape;

    /**
     * Screen y of a probe view placed in the decor root during init; zero means the content starts
     * at the very top edge, which, together with portrait mode and a notch, adds a top margin to
     * the title.
     */
    private int mMarginY;

    private final String URL_KEY_OPEN_LIVE = "OpenGameLive";

    /**
     * Static main-looper handler shared by all panels; init uses it to cancel a pending
     * webDestroy.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    //遗留web对象
    private static List<WebView> mWebs = new ArrayList<>();
    /**
     * Destroys each WebView kept in mWebs when run; each new panel removes any pending post of it
     * from mHandler in init.
     */
    private static final Runnable webDestroy = new Runnable() {
        @Override
        public void run() {
            if (mWebs.size() > 0) {
                for (WebView web : mWebs) {
                    web.destroy();
                }
            }
        }
    };

    /**
     * Every constructor ends in init(), which casts the context to Activity, so a panel can only
     * be built from an Activity context.
     */
    public LiveListView(Context context) {
        super(context);
        init();
    }

    public LiveListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Everything runs on the UI thread because it creates and attaches views. Order matters:
     * setParams must store mUrl before the panel is attached, since attaching runs refreshState,
     * which loads that URL, and the start button needs mTitleLayout, which init already built.
     */
    public static void show(final Activity activity, final String url, final LiveRoomType[] types,
                            final LiveRoomListener liveRoomListener, final LiveRoomStartLiveListener liveStartListener) {
        Log.d("LiveListView", "call show ");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListView != null) {
                    mListView.release();
                }
                mListView = new LiveListView(activity);
                mListView.setType(types);
                mListView.setParams(url, liveRoomListener, liveStartListener);
                mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ViewManager.getInstance().attachActivity(activity, mListView);
            }
        });
    }

    private void setType(LiveRoomType[] types) {
        this.mTypes = types;
    }

    /**
     * The start button is added only when a start listener is given; without one the title bar
     * holds just the title and back button.
     */
    private void setParams(String url, LiveRoomListener LiveRoomListener, LiveRoomStartLiveListener liveStartListener) {
        this.mUrl = url;
        this.mRoomListener = LiveRoomListener;
        this.mStartListener = liveStartListener;
        if (null != mStartListener) {
            addStartBt();
        }
    }

    private void init() {
        Log.d("web", "Call init");
        mEventHandler = new EventHandler();
        mEventHandler.register();

        // A throwaway view is added to the decor root, its screen position read into mMarginY, and
        // the view removed again.
        View view = new View(getContext());
        ViewGroup v = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView().getRootView();
        v.addView(view);
        int[] location = new int[2];
        Log.d("liveroom", "x:" + location[0] + " y:" + location[1]);
        view.getLocationOnScreen(location);
        mMarginY = location[1];
        v.removeView(view);
        // Landscape means width greater than height, e.g. 2340x1080 gives true, 1080x2340 gives
        // false.
        mIsLandScape = ViewUtil.getScreenWidth(getContext()) > ViewUtil.getScreenHeight(getContext());

        addOnAttachStateChangeListener(this);
        setFocusable(true);
        // The empty click listener makes the panel clickable, so taps it does not handle stop here
        // instead of reaching the Activity's views beneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Focusability plus requestFocus in onViewAttachedToWindow lets key events reach this
        // panel.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    release();
                    Log.d("liveRoom", "call back form keyboard");
                    return true;
                }
                return false;
            }
        });
        initBase();

        // Cancels a queued webDestroy so a panel created before it runs is not affected by it.
        mHandler.removeCallbacks(webDestroy);
    }

    //背灰色，列表白色背，标题色等
    private void initBase() {
        // Rebuilt on every call, while the title row is created only when mTitleLayout is still
        // null.
        mListLayout = new LinearLayout(getContext());
        mListLayout.setOrientation(LinearLayout.VERTICAL);
        if (null == mTitleLayout) {
            mTitleLayout = new RelativeLayout(getContext());
            mTitleLayout.setPadding(ViewUtil.dip2px(getContext(), 8), 0, ViewUtil.dip2px(getContext(), 8), 0);
            TextView title = new TextView(getContext());
            title.setText(ResUtil.getStringFromID(getContext(), "liveroom_live_list"));
            title.getPaint().setFakeBoldText(true);
            title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setTextColor(Color.parseColor("#222222"));

            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
            mTitleLayout.addView(title, lp1);

            ImageView back = new ImageView(getContext());
            back.setImageResource(ResUtil.getDrawable(getContext(), "liveroom_back"));
            int width = ViewUtil.dip2px(getContext(), 40);
            // The back image is 40dp wide and three times that (120dp) tall, pinned to the start
            // edge of the 50dp title row.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width * 3);
            lp.addRule(RelativeLayout.ALIGN_PARENT_START);
            mTitleLayout.addView(back, lp);
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("liveRoom", "call release from click back");
                    release();
                }
            });
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dip2px(getContext(), 50));

        Log.d("liveroom", "need fix:" + mIsLandScape + " / " + mMarginY);
        // Example: in portrait on a notched device whose content starts at y=0, the title row gets
        // a 25dp top margin so it clears the cutout; in landscape, or when content already starts
        // below the status bar, no margin is added.
        if (!mIsLandScape && mMarginY == 0 && RomUtils.hasNotchInScreen((Activity) getContext())) {
            params.setMargins(0, ViewUtil.dip2px(getContext(), 25), 0, 0);
        }

        mListLayout.addView(mTitleLayout, params);
        mListLayout.setBackgroundColor(Color.parseColor("#F9F9F9"));
        FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mListLayout, pp);
    }

    /**
     * The progress bar and WebView are created once and reused. Callers run removeStatusView
     * first, because adding a view that already has a parent throws. The bar is 2dp tall, with a
     * transparent thumb so the SeekBar reads as a plain progress line, and the WebView fills the
     * rest.
     */
    private void initListView() {
        if (null == progressBar) {
            progressBar = new SeekBar(getContext());
            progressBar.setProgressDrawable(getResources().getDrawable(ResUtil.getDrawable(getContext(), "bg_liveroom_bar_progress")));
            progressBar.setProgress(0);
            progressBar.setThumb(new ColorDrawable(Color.TRANSPARENT));
        }
        if (null == mWebView) {
            mWebView = new AllInDefaultWebView(getContext());
        }
        mListLayout.addView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dip2px(getContext(), 2)));
        mListLayout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds a right-aligned label with a 24x15dp icon drawn above its text. On click it first
     * reports a statistics event. If a live room is already open, a confirm dialog decides whether
     * to stop it before notifying the start listener and closing the list.
     */
    private void addStartBt() {
        if (mStartListener != null) {
            final TextView tv = new TextView(getContext());
            tv.setText(ResUtil.getStringFromID(getContext(), "liveroom_want_start"));
            tv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv.setTextColor(Color.parseColor("#222222"));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            int width = ViewUtil.dip2px(getContext(), 24);

            int imgHeight = ViewUtil.dip2px(getContext(), 15);

            Drawable dw = getResources().getDrawable(ResUtil.getDrawable(getContext(), "liveroom_start"));
            dw.setBounds(0, 0, width, imgHeight);
            tv.setCompoundDrawables(null, dw, null, null);
            mTitleLayout.addView(tv, params);

            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SDKEnvListener listener = LiveRoomApi.getInstance().getSDKEnvListener();
                    if (listener != null) {
                        listener.onStatistics("allin_sdk_aggregation_list_click_live", null);
                    }
                    if (LiveRoomApi.getInstance().getLiveRoomView() != null) {
                        Log.d("liveRoom", "call start live from click");
                        // Commit stops the running room, notifies the listener and releases the
                        // panel; dismiss only calls requestFocus again so the back key keeps
                        // reaching the panel after the dialog closes.
                        new DialogView.Builder(getContext()).addCommit("", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LiveRoomApi.getInstance().stop();
                                if (mStartListener != null) {
                                    mStartListener.didClickStartLiveInLiveronmList();
                                }
                                release();
                            }
                        }).addDismiss(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LiveListView.this.requestFocus();
                            }
                        }).show();
                    } else {
                        // With no open live room, there is nothing to stop, so the listener is
                        // notified and the panel closes immediately.
                        if (mStartListener != null) {
                            mStartListener.didClickStartLiveInLiveronmList();
                        }
                        release();
                    }
                }
            });
        }
    }

    /**
     * Built once and re-added on each no-network refresh. The two weighted spacers (height 0,
     * weight 1) share the free space equally, centring icon, text and refresh label vertically.
     * Tapping anywhere on it reruns refreshState, which switches to the list once a network is
     * active.
     */
    private void initEmptyView() {
        if (null == mEmptyView) {
            mEmptyView = new LinearLayout(getContext());
            mEmptyView.setOrientation(LinearLayout.VERTICAL);

            ImageView iconImg = new ImageView(getContext());
            iconImg.setImageResource(ResUtil.getDrawable(getContext(), "liveroom_icon_nointernet"));
            int iconWidth = ViewUtil.dip2px(getContext(), 68);
            LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(iconWidth, iconWidth);
            iconLp.setMargins(0, 0, 0, ViewUtil.dip2px(getContext(), 12));

            TextView noInternetTv = new TextView(getContext());
            noInternetTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            noInternetTv.setTextColor(Color.parseColor("#9c9c9c"));
            noInternetTv.setText(ResUtil.getStringFromID(getContext(), "liveroom_no_network"));
            noInternetTv.setSingleLine(true);
            LinearLayout.LayoutParams Tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Tlp.setMargins(0, 0, 0, ViewUtil.dip2px(getContext(), 32));

            TextView mRetryBt = new TextView(getContext());
            mRetryBt.setTextColor(Color.WHITE);
            mRetryBt.setGravity(Gravity.CENTER);
            mRetryBt.setText(ResUtil.getStringFromID(getContext(), "liveroom_bt_refresh"));
            mRetryBt.setBackgroundResource(ResUtil.getDrawable(getContext(), "bg_liveroom_refresh"));
            LinearLayout.LayoutParams Blp = new LinearLayout.LayoutParams(ViewUtil.dip2px(getContext(), 220), ViewUtil.dip2px(getContext(), 32));

            mEmptyView.setGravity(Gravity.CENTER_HORIZONTAL);
            mEmptyView.setBackgroundResource(ResUtil.getDrawable(getContext(), "bg_liveroom_list_white"));
            mEmptyView.setBackgroundColor(Color.WHITE);
            View v1 = new View(getContext());
            View v2 = new View(getContext());
            LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1);
            mEmptyView.addView(v1, vlp);
            mEmptyView.addView(iconImg, iconLp);
            mEmptyView.addView(noInternetTv, Tlp);
            mEmptyView.addView(mRetryBt, Blp);
            mEmptyView.addView(v2, vlp);
            mEmptyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshState(v);
                }
            });
        }
        mListLayout.addView(mEmptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Each attach re-checks the network and takes focus so key handling works right away.
     */
    @Override
    public void onViewAttachedToWindow(View v) {
        refreshState(v);
        requestFocus();
    }

    /**
     * A negative network type is treated as no network. Example: TYPE_WIFI gives net_status 3, any
     * other active type gives 2, none gives 1. Each call sends one statistics event with
     * net_status and type "0", then shows the list (reloading mUrl) or the placeholder.
     */
    private void refreshState(View v) {
        // 1: no network, 2: mobile/other, 3: wifi
        int netState = 1;
        int netType = NetworkUtil.getActiveNetworkType(v.getContext());
        if (netType >= 0) {
            if (ConnectivityManager.TYPE_WIFI == netType) {
                netState = 3;
            } else {
                netState = 2;
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("net_status", "" + netState);
        map.put("type", "0");
        SDKEnvListener listener = LiveRoomApi.getInstance().getSDKEnvListener();
        if (listener != null) {
            listener.onStatistics("allin_sdk_aggregation_list_show", map);
        }

        if (netState != 1) {
            showListView();
        } else {
            showDefaultView();
        }
    }

    /**
     * initListView must come before loadUrl, because it is what creates mWebView.
     */
    private void showListView() {
        removeStatusView();
        initListView();
        loadUrl(mUrl, null);
    }

    private void showDefaultView() {
        removeStatusView();
        initEmptyView();
    }

    /**
     * Clears whichever body views exist so the next show step can add its own without duplicates.
     */
    private void removeStatusView() {
        if (null != mEmptyView) {
            mListLayout.removeView(mEmptyView);
        }
        if (null != mWebView) {
            mListLayout.removeView(mWebView);
        }
        if (null != progressBar) {
            mListLayout.removeView(progressBar);
        }
    }

    /**
     * Each call registers a fresh JS bridge with LiveBridge and syncs cookies for the URL before
     * loading, so the request carries them. mWebView must already exist, which only initListView
     * ensures.
     */
    public void loadUrl(String url, Map<String, String> map) {
        mJsManager = new WebViewJsBridgeProxyManager();
        mJsManager.registerJSBridge(new LiveBridge());

        WebViewJsBridgeProxyManager.syncCookie(url, true);
        mWebView.loadUrl(url, map);
    }

    /**
     * The SimpleListener overload of enter is chosen when the stored listener is that subtype;
     * otherwise the general overload is used. The context is cast to Activity for the call.
     */
    private void openLive(String anchorUserId, String liveStreamId) {
        if (mRoomListener instanceof LiveRoomSimpleListener) {
            LiveRoomApi.getInstance().enter((Activity) getContext(), anchorUserId, liveStreamId, (LiveRoomSimpleListener) mRoomListener);
        } else {
            LiveRoomApi.getInstance().enter((Activity) getContext(), anchorUserId, liveStreamId, mRoomListener);
        }
    }

    /**
     * Once the user accepts, mIsAllowSSL stays true and later SSL errors on this panel proceed
     * without asking. Declining cancels the load and keeps the flag false, so the next error asks
     * again.
     */
    private void showSslCheckDialog(Context context, final SslErrorHandler handler) {
        if (!mIsAllowSSL) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(ResUtil.getStringFromID(context, "kwai_opensdk_ssl_error_tip_tile"));
            builder.setMessage(ResUtil.getStringFromID(context, "kwai_opensdk_ssl_error_tip_content"));
            builder.setPositiveButton(ResUtil.getStringFromID(context, "kwai_opensdk_ssl_error_positive_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mIsAllowSSL = true;
                    handler.proceed();
                }
            });
            builder.setNegativeButton(ResUtil.getStringFromID(context, "kwai_opensdk_ssl_error_negative_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mIsAllowSSL = false;
                    handler.cancel();
                }
            });
            builder.show();
        } else {
            handler.proceed();
        }
    }

    /**
     * Back and settings keys are consumed here and close the panel; all other keys follow the
     * normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_SETTINGS) {
            release();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Clears the static reference before the JS manager cleanup, so a later show() builds a fresh
     * panel. mUrl is still set at that point and is passed to onDestory.
     */
    private void release() {
        Log.d("web", "call release:");
        ViewManager.getInstance().detachedActivity(null, mListView);
        if (mEventHandler != null) {
            mEventHandler.unRegister();
        }
        if (null != mWebView) {
            mWebView.onDestroy();
        }
        //回收web相关内容
        mListView = null;
        if (null != mJsManager) {
            mJsManager.onDestory(mUrl);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // The activity may go without back key or button: the handler and the static field let go of it.
        if (mEventHandler != null) {
            mEventHandler.unRegister();
        }
        // The identity check keeps a panel created by a later show() from losing its static
        // reference when this older panel detaches.
        if (mListView == this) {
            mListView = null;
        }
    }

    /**
     * Registered in init, it turns OpenLiveEvent callbacks from the H5 page into a room entry via
     * the outer openLive.
     */
    private class EventHandler extends KwaiEventHandler implements OpenLiveEvent {
        @Override
        public void openLive(String anchorUserId, final String liveStreamId) {
            LiveListView.this.openLive(anchorUserId, liveStreamId);
        }
    }
}
