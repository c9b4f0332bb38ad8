/*
 * The live's screens: the settings screen that startLive opens, and during the live the barrage
 * overlay, either the small bar (BarrageSmallView) or the normal panel of recent lines. While the
 * barrage shows, the live's feed and gift messages are read once a second and become barrage
 * lines. All calls run on the main thread.
 */
package com.kwai.opensdk.gamelive.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kwai.common.utils.ResUtil;
import com.kwai.common.utils.ViewUtil;
import com.kwai.opensdk.gamelive.GameLive;
import com.kwai.opensdk.gamelive.GameLiveListener;
import com.kwai.opensdk.gamelive.data.Gift;
import com.kwai.opensdk.gamelive.data.GiftMessage;
import com.kwai.opensdk.gamelive.data.QLiveMessageWrapper;
import com.kwai.opensdk.gamelive.ui.util.DataManager;
import com.kwai.opensdk.gamelive.ui.util.WindowHelper;
import com.kwai.opensdk.gamelive.ui.view.BarrageImage;
import com.kwai.opensdk.gamelive.ui.view.BarrageSmallView;
import com.kwai.opensdk.gamelive.ui.view.LineText;

import java.util.List;

/**
 * One shared instance holds all state, and the static methods act on it. mBarrageShown gates every
 * barrage action. mCurrent is the single overlay in the window. mSmall and mNormal are built
 * lazily, reused while the barrage shows, and dropped on close. showBarrage sets the flag, resets
 * the gift index, shows the small bar and starts mReader on GameLive's handler. closeBarrage stops
 * the reader, detaches the overlay and releases WindowHelper. Lines read by mReader go to both
 * views when they exist, and their last line is recorded in DataManager.
 */
public class LiveUIController {
    /**
     * The normal panel holds its zoom button plus at most this many lines.
     */
    private static final int MAX_NORMAL_LINES = 5;
    private static final LiveUIController sController = new LiveUIController();

    /**
     * At most one settings screen is tracked; showLiveSetting finishes the old one before opening
     * a new one.
     */
    private LiveSettingView mSettingView;
    private boolean mBarrageShown;
    private BarrageSmallView mSmall;
    private LinearLayout mNormal;
    private View mCurrent;
    /**
     * Count of gift-list entries already turned into lines. Gifts are read by index rather than
     * removed, and showBarrage resets this count to 0.
     */
    private int mGiftsRead;

    public static LiveUIController getController() {
        return sController;
    }

    public static void showLiveSetting(Activity activity, boolean isLandscape, GameLiveListener listener) {
        if (sController.mSettingView != null) {
            // finish calls onSettingViewFinished, which clears the field before the new screen is
            // assigned.
            sController.mSettingView.finish();
        }
        sController.mSettingView = new LiveSettingView(activity, isLandscape, listener);
        sController.mSettingView.show();
    }

    public LiveSettingView getSettingView() {
        return mSettingView;
    }

    void onSettingViewFinished(LiveSettingView view) {
        // A screen that is no longer current may finish late, and it must not clear the newer one.
        if (mSettingView == view) {
            mSettingView = null;
        }
    }

    public static void onResume() {
        if (sController.mBarrageShown && sController.mCurrent != null) {
            WindowHelper.getInstance().addToWindow(sController.mCurrent, true);
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        // A configuration change is handled as a resume: the current overlay is added to the
        // window again.
        onResume();
    }

    public static void showBarrage() {
        // A second call while the barrage shows does nothing, so the reader is never posted twice.
        if (sController.mBarrageShown) {
            return;
        }
        sController.mBarrageShown = true;
        sController.mGiftsRead = 0;
        sController.showSmall();
        GameLive.getInstance().getHandler().post(sController.mReader);
    }

    public static void closeBarrage() {
        sController.mBarrageShown = false;
        // The views are dropped as well, so the next showBarrage builds fresh ones.
        GameLive.getInstance().getHandler().removeCallbacks(sController.mReader);
        if (sController.mCurrent != null) {
            WindowHelper.getInstance().detachFromWindow(sController.mCurrent);
        }
        sController.mCurrent = null;
        sController.mSmall = null;
        sController.mNormal = null;
        WindowHelper.getInstance().release();
    }

    public void showSmall() {
        // After closeBarrage this does nothing, so a late zoom-button click cannot put the bar
        // back.
        if (!mBarrageShown) {
            return;
        }
        if (mSmall == null) {
            mSmall = new BarrageSmallView(GameLive.getInstance().getContext());
            // The small bar is 240 by 30 dp.
            mSmall.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewUtil.dip2px(GameLive.getInstance().getContext(), 240), ViewUtil.dip2px(GameLive.getInstance().getContext(), 30)));
        }
        show(mSmall);
    }

    public void showNormal() {
        if (!mBarrageShown) {
            return;
        }
        if (mNormal == null) {
            Context context = GameLive.getInstance().getContext();
            mNormal = new LinearLayout(context);
            mNormal.setOrientation(LinearLayout.VERTICAL);
            mNormal.setBackgroundResource(ResUtil.getDrawable(context, "bg_black_5dp"));
            ImageView zoom = new ImageView(context);
            zoom.setImageResource(ResUtil.getDrawable(context, "livesdk_zoom_out"));
            zoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSmall();
                }
            });
            mNormal.addView(zoom, new LinearLayout.LayoutParams(ViewUtil.dip2px(context, 30), ViewUtil.dip2px(context, 30)));
            mNormal.setLayoutParams(new ViewGroup.LayoutParams(ViewUtil.dip2px(context, 240), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        show(mNormal);
    }

    private void show(View view) {
        // Only one overlay is attached at a time. Switching detaches the other view but keeps it
        // for reuse.
        if (mCurrent != null && mCurrent != view) {
            WindowHelper.getInstance().detachFromWindow(mCurrent);
        }
        mCurrent = view;
        WindowHelper.getInstance().addToWindow(view, true);
    }

    private void addBarrage(Barrage barrage) {
        // Every line is recorded as the last one, even when neither view exists.
        DataManager.getInstance().setLastBarrager(barrage);
        if (mSmall != null) {
            mSmall.addBarrage(barrage);
        }
        if (mNormal != null) {
            Context context = GameLive.getInstance().getContext();
            View line;
            // A line with an image becomes a BarrageImage; a line without one becomes white
            // LineText.
            if (barrage.image != null) {
                line = new BarrageImage(context);
            } else {
                line = new LineText(context);
                ((LineText) line).setTextColor(Color.WHITE);
            }
            ((IBarrageView) line).update(barrage);
            // New lines go on top, which pushes the zoom button to the last index.
            mNormal.addView(line, 0);
            // Example: six lines plus the zoom button make 7 children, so the child at index 5,
            // the oldest line, is removed and the zoom button stays last.
            if (mNormal.getChildCount() > MAX_NORMAL_LINES + 1) {
                mNormal.removeViewAt(MAX_NORMAL_LINES);
            }
        }
    }

    /** Reads the live's new feeds and gifts into the barrage, once a second while it shows. */
    private final Runnable mReader = new Runnable() {
        @Override
        public void run() {
            // Returning here does not reschedule. With no session the reading stops, and
            // showBarrage will not restart it while the flag stays true.
            if (!mBarrageShown || GameLive.getInstance().getSession() == null) {
                return;
            }
            QLiveMessageWrapper feed;
            // Polling removes each feed from the queue, so every feed becomes exactly one line.
            while ((feed = GameLive.getInstance().getAllFeedMessages().poll()) != null) {
                Barrage barrage = new Barrage();
                barrage.name = feed.userName;
                barrage.content = feed.content;
                addBarrage(barrage);
            }
            List<GiftMessage> gifts = GameLive.getInstance().getAllGiftMessages();
            // Example: with 3 gifts and 2 already read, only index 2 is turned into a line and the
            // count ends at 3. If the list is emptied while the count stays high, no gift is read
            // until the list grows past it.
            for (; mGiftsRead < gifts.size(); mGiftsRead++) {
                GiftMessage message = gifts.get(mGiftsRead);
                Gift gift = GameLive.getInstance().getGiftByGiftId(message.giftId);
                Barrage barrage = new Barrage();
                barrage.name = message.userName;
                // An unknown gift id gives an empty text line with no image.
                barrage.content = gift == null ? "" : gift.name;
                barrage.image = gift == null ? null : gift.imageUrl;
                barrage.giftCount = message.count;
                addBarrage(barrage);
            }
            // The reader runs again one second after each pass, while the barrage shows and a
            // session exists.
            GameLive.getInstance().getHandler().postDelayed(this, 1000);
        }
    };
}
