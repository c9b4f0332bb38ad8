/*
 * Draws a floating "like" animation on a live texture view: each like becomes a star icon, or the
 * viewer's own avatar, that rises along a random cubic Bézier curve while it scales and fades.
 * Likes sent by the logged-in user arrive through the barrage listener and are queued as
 * StarItems. Like counts from other viewers only raise a counter. A task posted on the render
 * Handler every 100 ms turns at most one queued item or pending count into an on-screen item, with
 * random control and end points, and never more than 50 at once. onInit must run first to supply
 * the Handler, and nothing is spawned or drawn until setStartPosition gives the origin.
 */
package com.kwai.sdk.liveroom.ui.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;

import com.kwai.gzone.live.opensdk.model.message.LikeMessage;
import com.kwai.gzone.live.opensdk.model.message.QLiveMessage;
import com.kwai.opensdk.livecommon.BitmapUtil;
import com.kwai.opensdk.livecommon.ImageLoader;
import com.kwai.opensdk.livecommon.ResUtil;
import com.kwai.opensdk.livecommon.ViewUtil;
import com.kwai.sdk.liveroom.LiveRoomApi;
import com.kwai.sdk.liveroom.model.StarItem;
import com.kwai.sdk.liveroom.ui.BarrageDispatchManager;
import com.kwai.sdk.liveroom.ui.LiveTextureView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Implements the texture-view handler contract: onInit receives the render Handler, needDraw and
 * onDraw run per frame, setHidden toggles hiding, and onRelease tears everything down.
 */
public class StarViewHandler implements LiveTextureView.ILiveTextureViewHandler {
    //最大展示的动画数
    private final int MAX_SHOW_STAR_COUNT = 50;
    //动画飞行时间
    private final int STAR_FLY_TIME = 2000;//ms

    /**
     * Target width in pixels for the viewer's own avatar star; its height follows the avatar's
     * aspect ratio.
     */
    private static final int MY_HEADER_ICON_SIZE = ViewUtil.dip2px(LiveRoomApi.getInstance().getContext(), 30);

    /**
     * Peak value of the fade-out formula in getAlpha; it is only used after 70% of the flight.
     */
    private float INIT_ALPHA = 0.8f;
    //缓存星星图标文件
    private Map<Integer, Bitmap> mStarBitmapMap = new HashMap<>(6);
    /**
     * Drawable resource ids of the six star icons, built lazily by whichever listener fires first;
     * they also serve as the keys into mStarBitmapMap.
     */
    private int[] mStarTypeList;
    //缓存待展示的星星
    private Queue<StarItem> mStarQueue = new LinkedBlockingQueue<>();

    //缓存当前将要展示的 Starview
    private List<StarItem> mCurrentShowStarList = new ArrayList<>(MAX_SHOW_STAR_COUNT);
    //缓存待展示的星星数量
    private int mPendingLikeCount = 0;

    /**
     * Supplied through setStartPosition and used only to fetch the avatar; onRelease sets it back
     * to null.
     */
    protected ImageLoader mImageLoader;

    protected int mWidth;
    protected int mHeight;
    /**
     * Pixel origin of every flight, x then y; while it is null no star is spawned or drawn.
     */
    protected int[] mStartPosition;

    private Random mStarRandom = new Random();
    protected Paint mPaint;
    /**
     * While true, onDraw skips every item, but each one still advances its move time, so hidden
     * flights keep running and finish unseen.
     */
    private boolean needHide;

    //用户自己的头像
    protected Bitmap myBitmap;
    /**
     * Reused source rectangle, reset to the full bitmap bounds before each drawBitmap.
     */
    protected Rect src = new Rect();
    //动画飞行的范围
    protected int[] mStarFlyRange = new int[]{ViewUtil.dip2px(LiveRoomApi.getInstance().getContext(), 52), ViewUtil.dip2px(LiveRoomApi.getInstance().getContext(), 141)};

    /**
     * Handler that runs checkNeedGetNewStarTask; it is null before onInit and after onRelease,
     * which stops all rescheduling.
     */
    private Handler mRanderHandler;

    private BarrageDispatchManager.BarrageReceiveListener mListener = new BarrageDispatchManager.BarrageReceiveListener() {

        @Override
        public boolean accept(final QLiveMessage message) {
            // Accepts only like messages whose sender id equals the logged-in user's uid, so other
            // viewers' likes reach this handler only as counts.
            return message instanceof LikeMessage && message.getUser() != null &&
                    message.getUser().mKwaiId != null &&
                    message.getUser().mKwaiId.equals(LiveRoomApi.getInstance().getLoginInfo().getUid());
        }

        @Override
        public void onReceivce(final QLiveMessage message) {
            // The icons are decoded once, on the first message; the same block in
            // mLikeCountListener covers the case where a count arrives first.
            if (mStarTypeList == null) {
                mStarTypeList = new int[]{
                        ResUtil.getDrawable(LiveRoomApi.getInstance().getContext(), "live_icon_like_2_normal"),
                        ResUtil.getDrawable(LiveRoomApi.getInstance().getContext(), "live_icon_like_3_normal"),
                        ResUtil.getDrawable(LiveRoomApi.getInstance().getContext(), "live_icon_like_4_normal"),
                        ResUtil.getDrawable(LiveRoomApi.getInstance().getContext(), "live_icon_like_5_normal"),
                        ResUtil.getDrawable(LiveRoomApi.getInstance().getContext(), "live_icon_like_6_normal"),
                        ResUtil.getDrawable(LiveRoomApi.getInstance().getContext(), "live_icon_like_7_normal")};
                for (Integer i : mStarTypeList) {
                    //缩小后的点赞图标
                    Bitmap bitmap = BitmapFactory.decodeResource(LiveRoomApi.getInstance().getContext().getResources(), i);
                    // Each icon is shrunk to 70% per side, e.g. 100x100 becomes 70x70, and the
                    // full-size decode is recycled right after.
                    Bitmap scaled = BitmapUtil.scale(bitmap, (int) (bitmap.getWidth() * 0.7), (int) (bitmap.getHeight() * 0.7), null);
                    bitmap.recycle();
                    mStarBitmapMap.put(i, scaled);
                }
            }
            final StarItem starItem = new StarItem();
            // Queues the item and wakes the spawn task; this step is deferred so that an own like
            // waits until the avatar bitmap exists.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    //缓存待展示的点赞星星
                    mStarQueue.add(starItem);
                    if (mRanderHandler != null && mStarQueue.size() > 0) {
                        mRanderHandler.postDelayed(checkNeedGetNewStarTask, 100);
                    }
                }
            };
            //如果是用户的点赞，用户头像的点赞珠子
            if (message.getUser() != null &&
                    message.getUser().mKwaiId != null && message.getUser().mKwaiId.equals(LiveRoomApi.getInstance().getLoginInfo().getUid())) {
                starItem.setMe(true);
                // The avatar is fetched only when it is missing or recycled; later own likes reuse
                // it and queue at once.
                if (mImageLoader != null && (myBitmap == null || myBitmap.isRecycled())) {
                    //用户头像获取
                    mImageLoader.getBitmap(LiveRoomApi.getInstance().getLoginInfo().getUserIcon(), true, new ImageLoader.BitmapCallback() {
                        @Override
                        public void onFinish(Bitmap bitmap) {
                            // Scales the avatar to MY_HEADER_ICON_SIZE wide with proportional
                            // height, e.g. a 200x300 image with a 60 px target becomes 60x90.
                            Bitmap temp = BitmapUtil.zoomBitmap(bitmap, MY_HEADER_ICON_SIZE, bitmap.getHeight() * MY_HEADER_ICON_SIZE / bitmap.getWidth());
                            //加边框
                            myBitmap = BitmapUtil.addBorder(temp);
                            temp.recycle();
                            runnable.run();
                        }

                        // When loading fails the star is never queued, so that like shows nothing.
                        @Override
                        public void onFaild() {

                        }
                    });
                } else {
                    runnable.run();
                }
            } else {
                runnable.run();
            }
        }
    };
    private BarrageDispatchManager.PenddingLikeCountListener mLikeCountListener = new BarrageDispatchManager.PenddingLikeCountListener() {
        @Override
        public void onPenddingLike(int count) {
            if (mStarTypeList == null) {
                mStarTypeList = new int[]{
                        ResUtil.getDrawable(LiveRoomApi.getInstance().getContext(), "live_icon_like_2_normal"),
                        ResUtil.getDrawable(LiveRoomApi.getInstance().getContext(), "live_icon_like_3_normal"),
                        ResUtil.getDrawable(LiveRoomApi.getInstance().getContext(), "live_icon_like_4_normal"),
                        ResUtil.getDrawable(LiveRoomApi.getInstance().getContext(), "live_icon_like_5_normal"),
                        ResUtil.getDrawable(LiveRoomApi.getInstance().getContext(), "live_icon_like_6_normal"),
                        ResUtil.getDrawable(LiveRoomApi.getInstance().getContext(), "live_icon_like_7_normal")};
                for (Integer i : mStarTypeList) {
                    //缩小后的点赞图标
                    Bitmap bitmap = BitmapFactory.decodeResource(LiveRoomApi.getInstance().getContext().getResources(), i);
                    Bitmap scaled = BitmapUtil.scale(bitmap, (int) (bitmap.getWidth() * 0.7), (int) (bitmap.getHeight() * 0.7), null);
                    bitmap.recycle();
                    mStarBitmapMap.put(i, scaled);
                }
            }
            // Counts add up across calls and each later spawn consumes one, so 5 and then 3 give 8
            // generic stars spread over about 0.8 s.
            mPendingLikeCount += count;
            if (mRanderHandler != null && mPendingLikeCount > 0) {
                mRanderHandler.postDelayed(checkNeedGetNewStarTask, 100);
            }

        }
    };


    /**
     * 动画数据的更新通过 mRanderHandler 定时进行。
     */
    private Runnable checkNeedGetNewStarTask = new Runnable() {
        @Override
        public void run() {
            // Before setStartPosition the task just polls again every 100 ms, keeping queued and
            // pending likes intact.
            if (mStartPosition == null) {
                if (mRanderHandler != null) {
                    mRanderHandler.postDelayed(checkNeedGetNewStarTask, 100);
                }
                return;
            }

            StarItem tempItem;
            //移除已经达到终点的动画
            Iterator<StarItem> iterator = mCurrentShowStarList.iterator();
            while (iterator.hasNext()) {
                StarItem item = iterator.next();
                // Items leave the list 3 s of wall clock after their first draw, which is 1 s
                // after the 2 s flight; an item onDraw has not yet stamped still has show time
                // Long.MAX_VALUE, so the difference is negative and it stays.
                if (System.currentTimeMillis() - item.getShowTime() > STAR_FLY_TIME + 1000) {
                    iterator.remove();
                }
            }
            StarItem currentItem = null;
            // At most one new item is spawned per run, and none while 50 are already in flight.
            if (mCurrentShowStarList.size() < MAX_SHOW_STAR_COUNT) {
                //优先处理队列中用户自己的点赞
                while (mStarQueue.size() > 0) {
                    tempItem = mStarQueue.poll();
                    if (!tempItem.isMe()) {
                        int index = mStarRandom.nextInt(mStarTypeList.length);
                        tempItem.setBitmap(mStarBitmapMap.get(mStarTypeList[index]));
                        currentItem = tempItem;
                        break;
                    } else {
                        // An own like polled while no usable avatar exists is dropped, and the
                        // loop tries the next queued item.
                        if (myBitmap == null || myBitmap.isRecycled()) {
                            continue;
                        }
                        tempItem.setBitmap(myBitmap);
                        currentItem = tempItem;
                        break;
                    }
                }
            }
            //如果所有自己的都展示完了 ，展示其他人的点赞
            if (currentItem == null && mCurrentShowStarList.size() < MAX_SHOW_STAR_COUNT && mPendingLikeCount > 0) {
                // When the queue gives nothing, one unit of the pending count becomes a generic
                // star.
                currentItem = new StarItem();
                mPendingLikeCount--;
            }

            //初始化动画属性，将其加入动画队列
            if (currentItem != null) {
                // The bitmap chosen here is the one drawn: a random one of the six icons, or the
                // avatar for own likes.
                if (!currentItem.isMe()) {
                    int index = mStarRandom.nextInt(mStarTypeList.length);
                    currentItem.setBitmap(mStarBitmapMap.get(mStarTypeList[index]));
                } else
                    currentItem.setBitmap(myBitmap);

                PointF middlePointF1 = new PointF();
                PointF middlePointF2 = new PointF();
                // Control points are random for every item, so two stars spawned in a row follow
                // different curves.
                getMiddlePointF(middlePointF1, middlePointF2);
                currentItem.setMiddlePointF1(middlePointF1);
                currentItem.setMiddlePointF2(middlePointF2);

                PointF endPointF = new PointF();
                // End x lies within half of mStarFlyRange[0] on either side of the origin, e.g.
                // with a range of 52 px and origin x 500 it falls in 474..525; end y is always
                // mStarFlyRange[1] above the origin.
                endPointF.x = mStarRandom.nextInt(mStarFlyRange[0]) + mStartPosition[0] - mStarFlyRange[0] / 2;
                endPointF.y = mStartPosition[1] - mStarFlyRange[1];

                currentItem.setEndPoint(endPointF);

                mCurrentShowStarList.add(currentItem);
            }
            if (mRanderHandler != null) {
                // Clearing pending posts first collapses extra posts from the listeners into the
                // single one below, so spawning runs at one item per 100 ms; e.g. 20 pending likes
                // take about 2 s to launch.
                mRanderHandler.removeCallbacks(checkNeedGetNewStarTask);
            }
            if ((mPendingLikeCount > 0 || mStarQueue.size() > 0) && mRanderHandler != null) {
                mRanderHandler.postDelayed(checkNeedGetNewStarTask, 100);
            }
        }
    };

    /**
     * 保存渲染 Handler 并注册点赞消息监听。
     *
     * @param handler
     */
    @Override
    public void onInit(Handler handler) {
        mRanderHandler = handler;
        // Registration happens only here, so no like reaches this handler before onInit.
        BarrageDispatchManager.register(mListener);
        BarrageDispatchManager.register(mLikeCountListener);
    }

    @Override
    public void onRelease() {
        BarrageDispatchManager.unRegister(mListener);
        BarrageDispatchManager.unRegister(mLikeCountListener);
        mImageLoader = null;
        // With the Handler gone, a task that still runs will not post itself again.
        mRanderHandler = null;
        if (myBitmap != null)
            myBitmap.recycle();
        myBitmap = null;
    }

    /**
     * 有待绘制的动画
     *
     * @return
     */
    @Override
    public boolean needDraw() {
        // Stays true while finished items remain in mCurrentShowStarList, because they are pruned
        // only when the spawn task runs.
        return mPendingLikeCount > 0 || mStarQueue.size() > 0 || mCurrentShowStarList.size() > 0;
    }

    /**
     * 绘制点赞动画，
     *
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas, Rect rect) {
        if (mPaint == null) {
            mPaint = new Paint();
            //平滑处理
            mPaint.setAntiAlias(true);
            //抖动 使得图像变得清晰
            mPaint.setDither(true);
            mPaint.setStyle(Paint.Style.FILL);

            // Width and height are taken only from the first rect, together with the lazy paint
            // setup.
            mWidth = rect.right - rect.left;
            mHeight = rect.bottom - rect.top;
        }
        if (mStarBitmapMap.size() == 0 || mStartPosition == null)
            return;
        long nowTime = System.currentTimeMillis();
        for (StarItem starItem : mCurrentShowStarList) {
            // Long.MAX_VALUE marks an item that has never been drawn; its first frame stamps both
            // times with the current clock.
            if (starItem.getShowTime() == Long.MAX_VALUE) {
                starItem.setShowTime(nowTime);
                starItem.setHasMoveTime(nowTime);
            } else {
                //每帧推进16ms
                starItem.setHasMoveTime(starItem.getHasMoveTime() + 16);
            }
            //动画时间过了 或者 需要隐藏
            if (starItem.getHasMoveTime() - starItem.getShowTime() > STAR_FLY_TIME || needHide) {
                // Flight progress counts frames, not wall time: at 16 ms per frame the 2000 ms
                // flight lasts 125 frames, however fast the view redraws.
                continue;
            }
            //贝塞尔曲线计算坐标位置
            int xPos = (int) evaluateX(starItem.getHasMoveTime(), starItem.getShowTime(), starItem.getEndPoint(), starItem.getMiddlePointF1(), starItem.getMiddlePointF2());
            int yPos = (int) evaluateY(starItem.getHasMoveTime(), starItem.getShowTime(), starItem.getEndPoint(), starItem.getMiddlePointF1(), starItem.getMiddlePointF2());

            //计算放大缩小

            double scale = getScale(starItem.isMe(), starItem.getHasMoveTime(), starItem.getShowTime());
            //计算目标宽高
            int left = xPos + (int) (starItem.getBitmap().getWidth() * (1 - scale) / 2);
            // Scaling is anchored at the bottom centre of the full-size bitmap, e.g. a 40x40 icon
            // at scale 0.5 is drawn 20x20 from (x+10, y+20) to (x+30, y+40).
            int top = (int) (yPos + starItem.getBitmap().getHeight() * (1 - scale));
            Rect dst = new Rect(left, top, left + (int) (starItem.getBitmap().getWidth() * scale),
                    top + (int) (starItem.getBitmap().getHeight() * scale));

            //计算透明度
            double alpha = getAlpha(starItem.isMe(), starItem.getHasMoveTime(), starItem.getShowTime());
            // Maps alpha 0..1 onto paint alpha 127..254, e.g. alpha 0.48 gives 187, so a star
            // never drops below about half opacity.
            mPaint.setAlpha(127 + (int) (127 * alpha));
            src.top = 0;
            src.left = 0;
            src.bottom = starItem.getBitmap().getHeight();
            src.right = starItem.getBitmap().getWidth();
            canvas.drawBitmap(starItem.getBitmap(), src, dst, mPaint);//将对应的位图绘制到Canvas上
        }
    }


    @Override
    public void setHidden(boolean hidden) {
        // The flag is stored as given, so passing true hides the stars.
        needHide = hidden;
    }

    /**
     * 通过X、Y坐标分量分别计算对应时间点的位置（三阶贝塞尔曲线）
     * 起点：mStartPosition
     * 控制点：middlePointF1、middlePointF2
     * 终点：endPoint
     * B(t) = (1-t)^3 * P0 + 3(1-t)^2 * t * P1 + 3(1-t) * t^2 * P2 + t^3 * P3
     */
    public float evaluateX(long pos, long showStartTime, PointF endPoint, PointF middlePointF1, PointF middlePointF2) {
        // t runs from 0 at the first frame to 1 after STAR_FLY_TIME; at t = 0.5 the weights are
        // 0.125, 0.375, 0.375 and 0.125 for the origin, both control points and the end.
        float t = (pos - showStartTime) / (float) STAR_FLY_TIME;
        return (1 - t) * (1 - t) * (1 - t) * mStartPosition[0] +
                3 * (1 - t) * (1 - t) * t * middlePointF1.x +
                3 * (1 - t) * t * t * middlePointF2.x +
                t * t * t * endPoint.x;
    }

    public float evaluateY(long pos, long showStartTime, PointF endPoint, PointF middlePointF1, PointF middlePointF2) {
        // The same curve as evaluateX, on the y axis, with mStartPosition[1] as the origin.
        float t = (pos - showStartTime) / (float) STAR_FLY_TIME;

        return (1 - t) * (1 - t) * (1 - t) * mStartPosition[1] +
                3 * (1 - t) * (1 - t) * t * middlePointF1.y +
                3 * (1 - t) * t * t * middlePointF2.y +
                t * t * t * endPoint.y;

    }


    /**
     * Fills both control points in place: x within half of mStarFlyRange[0] around the origin, and
     * y between a quarter and three quarters of mStarFlyRange[1] above it, e.g. 35 to 104 px up
     * for a rise of 141 px.
     */
    private void getMiddlePointF(PointF middlePointF1, PointF middlePointF2) {

        middlePointF1.x = mStarRandom.nextInt(mStarFlyRange[0]) + mStartPosition[0] - mStarFlyRange[0] / 2;
        middlePointF1.y = mStartPosition[1] - mStarRandom.nextInt(mStarFlyRange[1] / 2) - mStarFlyRange[1] / 4;

        middlePointF2.x = mStarRandom.nextInt(mStarFlyRange[0]) + mStartPosition[0] - mStarFlyRange[0] / 2;
        middlePointF2.y = mStartPosition[1] - mStarRandom.nextInt(mStarFlyRange[1] / 2) - mStarFlyRange[1] / 4;
        // The swap keeps the first control point the lower one on screen (larger y), so the
        // control ys decrease in order and the curve's y falls steadily toward the end point.
        if (middlePointF1.y < middlePointF2.y) {
            float temp = middlePointF1.y;
            middlePointF1.y = middlePointF2.y;
            middlePointF2.y = temp;
        }
    }

    /**
     * 透明度的计算
     *
     * @param isMe
     * @param pos
     * @param showStartTime
     * @return
     */
    private double getAlpha(boolean isMe, long pos, long showStartTime) {
        double alpha = 1;
        float gapTime = (pos - showStartTime) / (float) STAR_FLY_TIME;
        // Alpha stays 1 for the first 70% of the flight; after that it follows the linear fade
        // below, e.g. 0.48 just past t = 0.7 and 0 at t = 1.
        if (gapTime > 0.7f) {
            //INIT_ALPHA * 2 * (1 - gapTime)
            alpha = 2 * INIT_ALPHA + INIT_ALPHA * (-2 * gapTime);
        }
        return alpha;
    }

    public void setStartPosition(ImageLoader imageLoader, int[] startPoints) {
        mStartPosition = new int[2];
        mStartPosition[0] = startPoints[0];
        // The origin sits 18 dp below the given point; the values are copied into a new array, so
        // later writes to startPoints do not move it.
        mStartPosition[1] = startPoints[1] + ViewUtil.dip2px(LiveRoomApi.getInstance().getContext(), 18);
        mImageLoader = imageLoader;
    }

    /**
     * Returns the draw-size factor for the flight progress t, computed the same way as in
     * getAlpha.
     */
    private double getScale(boolean isMe, long pos, long showStartTime) {
        double scale = 1;
        float gapTime = (pos - showStartTime) / (float) STAR_FLY_TIME;
        if (isMe) {
            // Own avatars grow from 0.2 to 1 over the first 20%, hold, shrink to 0.2 by 40%,
            // bounce to 1.2 at 45% and settle at 1 from 50% on; e.g. t = 0.375 gives 0.6.
            if (gapTime <= 0.2) {
                //0.2 * 5
                scale = 0.2 + (0.8 * gapTime) * 5;
            } else if (gapTime <= 0.35) {
                scale = 1;
            } else if (gapTime <= 0.4) {
                //1 - (0.8 * (gapTime - 0.35) / 0.05);
                scale = 1 - (0.8 * (gapTime - 0.35) / 0.05);
            } else if (gapTime <= 0.45) {
                // 0.2 +  1* (gapTime - 0.4) / 0.05
                scale = 0.2 + 1 * (gapTime - 0.4) / 0.05;
            } else if (gapTime <= 0.5) {
                //1.2 - 0.2 * (gapTime - 0.45) / 0.05
                scale = 1.2 - 0.2 * (gapTime - 0.45) / 0.05;
            }
        } else {
            // Other stars grow linearly from 0 to full size by 40% of the flight, e.g. 0.5 at t =
            // 0.2, and then stay at 1.
            if (gapTime <= 0.4) {
                scale = 2.5 * gapTime;
            }
        }
        return scale;
    }


}
