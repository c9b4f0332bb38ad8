/*
 * Renders live-room comments as text that scrolls right to left across three horizontal lanes on a
 * LiveTextureView. A listener registered in onInit turns each comment or combo message into a
 * BarrageItem with an estimated width and adds it to a backlog queue. A runnable posted on the
 * render handler moves backlog items into any lane that has room at its right edge. Each onDraw
 * shifts every lane item left by one fixed frame's distance and paints it. Width and speed are
 * only known after the first onDraw, and onRelease detaches the handler and the listener.
 */
package com.kwai.sdk.liveroom.ui.handler;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;

import com.kwai.gzone.live.opensdk.model.message.ComboCommentMessage;
import com.kwai.gzone.live.opensdk.model.message.CommentMessage;
import com.kwai.gzone.live.opensdk.model.message.QLiveMessage;
import com.kwai.opensdk.livecommon.ViewUtil;
import com.kwai.sdk.liveroom.LiveRoomApi;
import com.kwai.sdk.liveroom.model.BarrageItem;
import com.kwai.sdk.liveroom.ui.BarrageDispatchManager;
import com.kwai.sdk.liveroom.ui.LiveTextureView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class FlyBarrageHandler implements LiveTextureView.ILiveTextureViewHandler {

    /**
     * Each onDraw moves items as if exactly this many milliseconds had passed, whatever the real
     * time between frames.
     */
    private static final int ONE_FRAME_TIME = 16;
    //统一跑马灯飞屏时长为9秒
    private static final int DURATION = 9000;
    // 弹幕间最小间隙
    private static final int MIN_BARRAGE_MARGIN = ViewUtil.dip2px(LiveRoomApi.getInstance().getContext(), 31f);
    private static final int TEXT_SIZE = ViewUtil.dip2px(LiveRoomApi.getInstance().getContext(), 15f);
    // 第一条与第二条通道之间的间距
    private static final int FIRST_MARGIN_TOP = ViewUtil.dip2px(LiveRoomApi.getInstance().getContext(), 19f);
    private static final int SENCOND_MARGIN_TOP = ViewUtil.dip2px(LiveRoomApi.getInstance().getContext(), 20.5f);
    private static final int FIRST_ITEM_MARGIN_TOP = ViewUtil.dip2px(LiveRoomApi.getInstance().getContext(), 31f);
    /**
     * Set in onInit and nulled in onRelease; once null, the lane-filling task is neither posted
     * nor reposted.
     */
    protected Handler renderHandler;
    /**
     * Backlog of items not yet placed in a lane; the receive listener fills it and the check task
     * drains it.
     */
    private Queue<BarrageItem> allBarrageQueue = new LinkedBlockingQueue<>();
    //三条通道
    private List<BarrageItem> firstChannelQueue = new ArrayList<>();
    /**
     * Lane lists keep placement order, so the last entry is the most recently placed, rightmost
     * item that needGetNewBarrage measures against.
     */
    private List<BarrageItem> sencndChannelQueue = new ArrayList<>();
    private List<BarrageItem> threeChannelQueue = new ArrayList<>();
    private BarrageDispatchManager.BarrageReceiveListener mNormalBarragerReceiveListener = new BarrageDispatchManager.BarrageReceiveListener() {

        @Override
        public boolean accept(QLiveMessage message) {
            return message instanceof ComboCommentMessage || message instanceof CommentMessage;
        }


        @Override
        public void onReceivce(QLiveMessage message) {
            BarrageItem item = new BarrageItem();
            if (message instanceof CommentMessage) {
                item.setText(message.getContent() + "");
                // Width is estimated as character count times text size, as if every character
                // were square; for example, 10 characters at 45 px give 450 px.
                item.setTextWidth(item.getText().length() * TEXT_SIZE);
            } else if (message instanceof ComboCommentMessage) {
                ComboCommentMessage comboCommentMessage = (ComboCommentMessage) message;
                item.setText(comboCommentMessage.getContent());
                // The combo suffix, such as " X3", is painted in a second colour right after the
                // main text.
                item.setComboText(" X" + comboCommentMessage.mComboCount + "");
                item.setComboWith(item.getComboText().length() * TEXT_SIZE);
                item.setTextWidth(item.getText().length() * TEXT_SIZE);
            }
            allBarrageQueue.add(item);
            if (renderHandler != null) {
                // Lane filling runs 100 ms later; repeated posts collapse because the task removes
                // its pending callbacks before it reposts.
                renderHandler.postDelayed(checkNeedGetNewBarragerTask, 100);
            }
        }
    };
    private Runnable checkNeedGetNewBarragerTask = new Runnable() {
        @Override
        public void run() {
            // A placed item starts at x = width, just past the right edge, so the next check sees
            // no room and each lane takes at most one new item per run unless it was empty.
            while (needGetNewBarrage(firstChannelQueue, width)) {
                BarrageItem item = allBarrageQueue.peek();
                if (item != null) {
                    firstChannelQueue.add(allBarrageQueue.poll());
                    item.setCurrentX(width);
                }
            }
            while (needGetNewBarrage(sencndChannelQueue, width)) {
                BarrageItem item = allBarrageQueue.peek();
                if (item != null) {
                    sencndChannelQueue.add(allBarrageQueue.poll());
                    item.setCurrentX(width);
                }
            }
            while (needGetNewBarrage(threeChannelQueue, width)) {
                BarrageItem item = allBarrageQueue.peek();
                if (item != null) {
                    threeChannelQueue.add(allBarrageQueue.poll());
                    item.setCurrentX(width);
                }
            }
            if (renderHandler != null) {
                // While a backlog remains, the task polls every 100 ms, and lanes free up space as
                // their items scroll left.
                renderHandler.removeCallbacks(checkNeedGetNewBarragerTask);
                if (allBarrageQueue.size() > 0) {
                    renderHandler.postDelayed(checkNeedGetNewBarragerTask, 100);
                }
            }
        }
    };
    protected int width;
    protected Paint mPaint;
    protected Paint mComboPaint;
    protected boolean needHide;
    private float stepX;

    @Override
    public void onInit(Handler handler) {
        this.renderHandler = handler;
        BarrageDispatchManager.register(mNormalBarragerReceiveListener);
    }

    @Override
    public void onRelease() {
        renderHandler = null;
        BarrageDispatchManager.unRegister(mNormalBarragerReceiveListener);
    }

    @Override
    public boolean needDraw() {
        // The backlog is counted too, so drawing keeps running before any lane holds an item, and
        // the first onDraw sets the width.
        return firstChannelQueue.size() > 0 || sencndChannelQueue.size() > 0 || threeChannelQueue.size() > 0
                || allBarrageQueue.size() > 0;
    }

    @Override
    public void onDraw(Canvas canvas, Rect bounds) {
        // The first draw fixes width and stepX = width / 9000 px per ms; at 1080 px, stepX is
        // 0.12, each frame moves 1.92 px, and crossing the view takes about 562 frames.
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextSize(TEXT_SIZE);
            mPaint.setDither(true);
            mPaint.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            width = bounds.right - bounds.left;
            stepX = width * 1.0f / DURATION;
        }
        if (mComboPaint == null) {
            mComboPaint = new Paint();
            mComboPaint.setAntiAlias(true);
            mComboPaint.setStyle(Paint.Style.FILL);
            mComboPaint.setColor(Color.parseColor("#FFE659"));
            mComboPaint.setTextSize(TEXT_SIZE);
        }
        long now = System.currentTimeMillis();
        for (BarrageItem item : firstChannelQueue) {
            float dx = 0;
            // A zero timestamp marks an item not drawn yet, so on its first frame it appears at
            // its start position without moving; the timestamp never scales the distance.
            if (item.getLastUpdateTime() != 0) {
                dx = stepX * ONE_FRAME_TIME;
                item.setCurrentX(item.getCurrentX() - dx);
            }
            // Text is painted only until its right edge is 10 px past the left side; while hidden,
            // positions still advance, so items resume in place.
            if (!needHide && item.getCurrentX() + item.getAllTextWidth() > -10) {
                canvasDrawText(
                        canvas,
                        item.getCurrentX(),
                        (int) dx,
                        FIRST_ITEM_MARGIN_TOP,
                        mPaint,
                        item.getText());
            }
            item.setLastUpdateTime(now);
            if (!needHide && item.getComboText() != null && item.getCurrentX() + item.getAllTextWidth() > -10) {
                // The combo text starts at the estimated end of the main text, on the same
                // baseline and with the same shift.
                canvasDrawText(
                        canvas,
                        item.getCurrentX() + item.getTextWidth(),
                        (int) dx,
                        FIRST_ITEM_MARGIN_TOP,
                        mComboPaint,
                        item.getComboText());
            }

        }
        for (BarrageItem item : sencndChannelQueue) {
            float dx = 0;
            if (item.getLastUpdateTime() != 0) {
                dx = stepX * ONE_FRAME_TIME;
                item.setCurrentX(item.getCurrentX() - dx);
            }
            if (!needHide && item.getCurrentX() + item.getAllTextWidth() > -10) {
                // The second lane's baseline is one text height plus FIRST_MARGIN_TOP below the
                // first lane's.
                canvasDrawText(
                        canvas,
                        item.getCurrentX(),
                        (int) dx,
                        FIRST_ITEM_MARGIN_TOP + TEXT_SIZE + FIRST_MARGIN_TOP,
                        mPaint,
                        item.getText());
            }
            item.setLastUpdateTime(now);
            if (!needHide && item.getComboText() != null && item.getCurrentX() + item.getAllTextWidth() > -10) {
                canvasDrawText(
                        canvas,
                        item.getCurrentX() + item.getTextWidth(),
                        (int) dx,
                        FIRST_ITEM_MARGIN_TOP + TEXT_SIZE + FIRST_MARGIN_TOP,
                        mComboPaint,
                        item.getComboText());
            }
        }
        for (BarrageItem item : threeChannelQueue) {
            float dx = 0;
            if (item.getLastUpdateTime() != 0) {
                dx = stepX * ONE_FRAME_TIME;
                item.setCurrentX(item.getCurrentX() - dx);
            }
            if (!needHide && item.getCurrentX() + item.getAllTextWidth() > -10) {
                // The third lane adds another text height plus SENCOND_MARGIN_TOP below the second
                // lane.
                canvasDrawText(
                        canvas,
                        item.getCurrentX(),
                        (int) dx,
                        FIRST_ITEM_MARGIN_TOP + TEXT_SIZE * 2 + FIRST_MARGIN_TOP + SENCOND_MARGIN_TOP,
                        mPaint,
                        item.getText());
            }
            item.setLastUpdateTime(now);
            if (!needHide && item.getComboText() != null && item.getCurrentX() + item.getAllTextWidth() > -10) {
                canvasDrawText(
                        canvas,
                        item.getCurrentX() + item.getTextWidth(),
                        (int) dx,
                        FIRST_ITEM_MARGIN_TOP + TEXT_SIZE * 2 + FIRST_MARGIN_TOP + SENCOND_MARGIN_TOP,
                        mComboPaint,
                        item.getComboText());
            }
        }
    }

    /**
     * Three copies one pixel apart are blended by the fractional part of x to fake sub-pixel
     * placement; for x = 100.25, alpha is 222 at 100, 158 at 101 and 127 at 102.
     */
    private static void canvasDrawText(Canvas canvas, float x, int step, float y, Paint paint, String text) {
        float intPart = (float) Math.floor(x);
        float decimalPart = x - intPart;
        paint.setAlpha(127);
        canvas.drawText(text, intPart + 2, y, paint);
        paint.setAlpha(127 + (int) (127 * decimalPart));
        canvas.drawText(text, intPart + 1, y, paint);
        paint.setAlpha(127 + (int) (127 * (1 - decimalPart)));
        canvas.drawText(text, intPart, y, paint);

    }

    /**
     * Besides deciding whether the lane can take an item, this prunes items whose right edge is
     * past the left side; that pruning happens only while the backlog is non-empty.
     */
    private boolean needGetNewBarrage(List<BarrageItem> list, int width) {
        if (allBarrageQueue.size() <= 0) {
            return false;
        }
        if (list == null) {
            return false;
        }
        if (list.size() == 0) {
            return true;
        }
        Iterator<BarrageItem> iterator = list.iterator();
        while (iterator.hasNext()) {
            BarrageItem item = iterator.next();
            if (item.getAllTextWidth() + item.getCurrentX() < 0) {
                iterator.remove();
            }
        }
        if (list.size() == 0) {
            return true;
        }
        // There is room when the last item's right edge plus the gap fits inside the width; for
        // example, 900 + 120 + 31 = 1051 ≤ 1080 accepts, and 960 + 120 + 31 rejects.
        if (list.get(list.size() - 1).getCurrentX() + list.get(list.size() - 1).getAllTextWidth() + MIN_BARRAGE_MARGIN
                > width) {
            //还不可以放
            return false;
        } else {
            //可以放置
            return true;
        }
    }

    @Override
    public void setHidden(boolean needHide) {
        // Only painting is suppressed; items keep moving and being placed while hidden.
        this.needHide = needHide;
    }
}
