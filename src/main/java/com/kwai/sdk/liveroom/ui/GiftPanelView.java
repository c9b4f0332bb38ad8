/*
 * Builds a slide-in gift panel as a vertical stack: an inflated header, a weighted ListView whose
 * rows each hold three or four gifts, and an inflated footer with a coin count and a send button.
 * show() sizes the panel and its items from a container's measured size and adds it there.
 * Attaching to the window then runs a 400 ms translation animation that slides it in, and hide()
 * runs the reverse and removes it when that ends. A gift passed to onItemSelect is kept in the
 * shared lastSelectGift, which the send button forwards to the listener set with
 * setGiftClickListener, always with a count of 1.
 */
package com.kwai.sdk.liveroom.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.livecommon.ImageLoader;
import com.kwai.opensdk.livecommon.ResUtil;
import com.kwai.opensdk.livecommon.ViewUtil;
import com.kwai.sdk.liveroom.common.Log;
import com.kwai.sdk.liveroom.model.Gift;
import com.kwai.sdk.liveroom.store.GiftCallBack;

import java.util.ArrayList;
import java.util.List;

//--------------------------------------------------------------------------
// 文件名 :   GiftPanelView.java
//--------------------------------------------------------------------------
public class GiftPanelView extends LinearLayout {

    private static final String TAG = "GiftPanelView";

    /**
     * Most recent panel made by newInstance, returned by getCurrent and cleared by onRelease;
     * panels built directly through a constructor are never recorded here.
     */
    private static GiftPanelView giftPanelCurrent;

    private List<Gift> mGifts = new ArrayList<>();

    /**
     * Pixel sizes of 45dp and 50dp, taken off the container height in show() when sizing rows;
     * being static, each new panel's init overwrites them for its own context.
     */
    private static int DP_45;
    private static int DP_50;
    private static int backgroundColor = Color.parseColor("#B3000000");

    private OnClickListener itemClickListener;


    /**
     * Internal relay returned by getClickListener: selecting only records the gift, while sending
     * is passed on to the external listener if one is set, so it can be handed out before
     * setGiftClickListener is called.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onItemSelect(Gift gift) {
            lastSelectGift = gift;
        }

        @Override
        public void onSendClick(Gift gift, int count) {
            if (itemClickListener != null) {
                itemClickListener.onSendClick(gift, count);
            }
        }
    };

    private OnStateChangeListener onStateChangeListener;

    /**
     * No-op handler given to the header and footer so they become clickable and take taps on them
     * instead of letting them reach views under the panel.
     */
    private View.OnClickListener EMPTY_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private View mHeader;
    private View mFooter;
    private ListView mList;

    private ImageLoader mImageLoader;

    private GiftAdapter mAdapter;

    /**
     * Gifts per list row: 3 when the container is wider than tall, 4 otherwise, set in show(); the
     * adapter divides by it, so it must stay above zero.
     */
    private int mItemSize = 3;

    private int mWidth;
    private int mHeight;
    /**
     * Side length in pixels passed to every row view in getView.
     */
    private int mItemWH;

    public GiftPanelView(Context context) {
        super(context);
        init(context);
    }

    public GiftPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GiftPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Besides building the panel, this registers it as the current one and gives it the loader
     * that gift images are fetched through; without a loader no image request is answered.
     */
    public static GiftPanelView newInstance(ImageLoader imageLoader, Context context) {
        GiftPanelView view = new GiftPanelView(context);
        giftPanelCurrent = view;
        giftPanelCurrent.mImageLoader = imageLoader;
        return view;
    }

    public static GiftPanelView getCurrent() {
        return giftPanelCurrent;
    }

    private void init(Context context) {
        DP_45 = ViewUtil.dip2px(context, 45);
        DP_50 = ViewUtil.dip2px(context, 50);

        setOrientation(LinearLayout.VERTICAL);

        mHeader = LayoutInflater.from(context)
                .inflate(ResUtil.getLayout(context, "view_liveroom_gift_header"), this, true);

        initHeader(context);

        mList = new ListView(context);
        // Zero height with weight 1 makes the list take whatever vertical space the header and
        // footer leave.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, 0);
        params.weight = 1;
        mList.setLayoutParams(params);
        mList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mList.setDividerHeight(0);
        mList.setVerticalScrollBarEnabled(false);
        addView(mList);

        mFooter = LayoutInflater.from(context)
                .inflate(ResUtil.getLayout(context, "view_liveroom_gift_footer"), this, true);
        initFooter(context);

        mAdapter = new GiftAdapter();
        mList.setAdapter(mAdapter);

        setBackgroundColor(backgroundColor);
    }

    private void initHeader(Context context) {
        mHeader.setClickable(true);
        mHeader.setOnClickListener(EMPTY_CLICK);
        View close = mHeader.findViewById(ResUtil.getId(context, "iv_close"));
        close.setClickable(true);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    private TextView tv_count, tv_send;

    private void initFooter(Context context) {
        tv_count =  mFooter.findViewById(ResUtil.getId(context, "tv_count"));
        tv_send =  mFooter.findViewById(ResUtil.getId(context, "tv_send"));
        mFooter.setClickable(true);
        mFooter.setOnClickListener(EMPTY_CLICK);
        tv_send.setClickable(true);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    // Sends only once a gift has been selected; a tap with nothing selected does
                    // nothing.
                    if (lastSelectGift != null) {
                        mClickListener.onSendClick(lastSelectGift, 1);
                    }

                }
            }
        });
    }

    private int mScreenHeight;
    private int mScreenWidth;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mScreenHeight = ViewUtil.getScreenHeight(getContext());
        mScreenWidth = ViewUtil.getScreenWidth(getContext());
        // Reads the layout params that show() set before addView; smooth() later uses their width
        // or height as the slide distance, and the slide-in starts right after.
        mWidth = getLayoutParams().width;
        mHeight = getLayoutParams().height;
        mIsLandScape = ViewUtil.isLandScape(getContext());
        showSmooth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private boolean mIsScroll = false;

    private void hideViewSmooth() {
        // Hiding goes 0 to 0.8 to 1, moving the panel from rest to a full panel size away, after
        // which it is removed.
        smooth(true, mIsLandScape, 0, 0.8f, 1);
    }

    private void showSmooth() {
        // Showing goes 1 to 0.2 to 0: it starts shifted by a whole panel size and comes to rest in
        // place.
        smooth(false, mIsLandScape, 1, 0.2f, 0);
    }

    private int mCurrentDx = 0;
    private boolean mIsLandScape;

    /**
     * Animates translation along X in landscape or Y otherwise over 400 ms. Calls made while a run
     * is in progress, or while the panel has no parent, are ignored, so a hide during the slide-in
     * has no effect.
     */
    private void smooth(final boolean isHide, final boolean isLandScape, float ... values) {
        if (mIsScroll) {
            return;
        }
        if (getParent() == null) {
            return;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(values);
        valueAnimator.setDuration(400);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        ViewGroup.LayoutParams params = getLayoutParams();
        // Slide distance: params.width in landscape, params.height otherwise.
        final int width = mIsLandScape ? params.width : params.height;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (Float) animation.getAnimatedValue();
                // mCurrentDx is only ever 0, so w is width times v; with a height of 600 and v of
                // 0.2 the panel sits 120 px from its resting place.
                final int w = (int) ((width - mCurrentDx) * v) + mCurrentDx;
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        if (isLandScape) {
                            setTranslationX(w);
                        } else {
                            setTranslationY(w);
                        }
                    }
                });
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsScroll = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the busy flag so later show or hide calls run again.
                mIsScroll = false;
                mCurrentDx = 0;
                // After a hide the panel is detached and the listener told; after a show the rows
                // are redrawn with any mItemSize or mItemWH set by show(). The translation is then
                // reset so a reused panel starts at rest.
                if (isHide) {
                    remove();
                } else {
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
                if (isLandScape) {
                    setTranslationX(0);
                } else {
                    setTranslationY(0);
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Drops the static reference and the image loader; image requests made afterwards get no
     * callback.
     */
    public void onRelease() {
        giftPanelCurrent = null;
        this.mImageLoader = null;
    }

    public void show(ViewGroup container) {
        // Does nothing while there are no gifts, so updateGift must come first; the container must
        // already be measured, since sizes come from its measured width and height.
        if (mGifts.size() <= 0) {
            return;
        }
        mWidth = container.getMeasuredWidth();
        mHeight = container.getMeasuredHeight();
        int oldSize = mItemSize;
        // In a wide container the item size is the height left after the two fixed amounts, split
        // by three. In a tall one it is a quarter of the width and the panel height becomes two
        // rows plus those amounts: a 1080 px wide container gives 270 px items and 540 px of rows.
        int panelSize = mHeight - DP_45 - DP_50;
        if (mWidth > mHeight) {
            mItemSize = 3;
            mItemWH = panelSize / mItemSize;
        } else {
            mItemSize = 4;
            mItemWH = mWidth / mItemSize;
            panelSize = mItemWH * 2 + DP_45 + DP_50;
        }

        // Row grouping depends on mItemSize, so the list is refreshed when it changes.
        if (oldSize != mItemSize && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // If already inside this container the method stops here and onShow is not sent again; a
        // panel in another parent is moved out first.
        if (getParent() != null) {
            if (getParent().equals(container)) {
                return;
            } else {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
        Log.e("live","width_:" + mWidth + " height:" + mHeight);
        Log.e("live", "gift:"+mItemWH + "  " +mItemSize+" " +panelSize);
        FrameLayout.LayoutParams params;
        // In landscape the computed size becomes the width and the panel fills the height;
        // otherwise it fills the width at that height, docked to the bottom end corner.
        if (ViewUtil.isLandScape(container.getContext())) {
            params = new FrameLayout.LayoutParams(panelSize, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, panelSize);
        }
        params.gravity = Gravity.END | Gravity.BOTTOM;
        setLayoutParams(params);
        // Adding the view fires onAttachedToWindow, which starts the slide-in.
        container.addView(this, params);
        if (this.onStateChangeListener != null)
            onStateChangeListener.onShow();
    }

    public void hide() {
        // Removal and onDismiss come only when the slide-out ends; nothing happens while another
        // animation runs or when the panel is not attached.
        hideViewSmooth();
    }

    public void updateGift(List<Gift> gifts) {
        // Copies the given gifts into the panel's own list, so later changes to the caller's list
        // are not seen until the next call.
        mGifts.clear();
        mGifts.addAll(gifts);
        mAdapter.notifyDataSetChanged();
    }

    public void updateCoinCount(String count) {
        if (tv_count != null)
        tv_count.setText(count);
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    private void remove() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (this.onStateChangeListener != null) {
            onStateChangeListener.onDismiss();
        }
        // Clears the shared selection so a later send does nothing until another gift is chosen.
        lastSelectGift = null;
    }

    public void setGiftClickListener(OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnStateChangeListener {
        void onReady(boolean isFirst);
        void onShow();
        void onDismiss();
    }

    public interface OnClickListener {
        void onItemSelect(Gift gift);
        void onSendClick(Gift gift, int count);
    }

    /**
     * Passes row image requests to the loader and relays its result or failure to the row's
     * callback; with no loader the request is dropped and the callback never runs.
     */
    private GiftItemView.LoadImageListener listener = new GiftItemView.LoadImageListener() {
        @Override
        public void load(String url, final GiftCallBack callBack) {
            if (mImageLoader != null) {
                mImageLoader.getBitmap(url, false, new ImageLoader.BitmapCallback() {
                    @Override
                    public void onFinish(Bitmap bitmap) {
                        if (callBack != null)
                            callBack.onFinish(bitmap);
                    }

                    @Override
                    public void onFaild() {
                        if (callBack != null)
                            callBack.onFaild();
                    }
                });
            }
        }
    };

    public OnClickListener getClickListener() {
        return mClickListener;
    }

    /**
     * Static, so shared by all panels; set through onItemSelect and cleared in remove.
     */
    static Gift lastSelectGift;

    public class GiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int size = mGifts.size();
            // Rows needed, rounded up: 10 gifts at 4 per row gives 2 full rows plus 1 for the last
            // 2, so 3.
            int group = size/ mItemSize;
            return group + (size % mItemSize > 0 ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return mGifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused, so each pass refills the recycled one with this row's gifts
            // and size.
            if (convertView == null) {
                convertView = getViewByType(position, parent);
            }

            ((GiftItemView)convertView).update(mItemWH, getRealItems(position));

            return convertView;
        }

        private View getViewByType(int position, ViewGroup parent) {
            GiftItemView itemView = new GiftItemView(parent.getContext());
            itemView.setLoadImageListener(listener);
            return itemView;
        }

        /**
         * Gifts for one row, starting at position times mItemSize; the last row may be shorter.
         * With 10 gifts at 4 per row, row 2 starts at index 8 and only 8 and 9 exist, so two gifts
         * are returned.
         */
        private Gift[] getRealItems(int position) {
            int index = position * mItemSize;
            if (mItemSize > 3 && (index + 3) < mGifts.size()) {
                return new Gift[]{mGifts.get(index), mGifts.get(index + 1), mGifts.get(index + 2), mGifts.get(index + 3)};
            } else if ((index + 2) < mGifts.size()) {
                return new Gift[]{mGifts.get(index), mGifts.get(index + 1), mGifts.get(index + 2)};
            } else if ((index + 1) < mGifts.size()) {
                return new Gift[]{mGifts.get(index), mGifts.get(index + 1)};
            } else {
                return new Gift[]{mGifts.get(index)};
            }
        }
    }
}
