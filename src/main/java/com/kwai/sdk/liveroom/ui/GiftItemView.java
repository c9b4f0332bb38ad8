/*
 * Lays out one horizontal row of up to four gift cells, each a square whose side is the width
 * passed to update. update creates cells lazily, fills one per array entry and hides the ones left
 * over. Each GiftView inflates its own layout into the row, shows the price, currency and name,
 * and fetches its icon through the LoadImageListener. A click notifies the current GiftPanelView,
 * moves the highlight from the previous cell, and plays a short shrink animation. Selection is
 * shared across every row through the static giftLastView and GiftPanelView.lastSelectGift.
 */
package com.kwai.sdk.liveroom.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.livecommon.ResUtil;
import com.kwai.sdk.liveroom.LiveRoomApi;
import com.kwai.sdk.liveroom.model.Gift;
import com.kwai.sdk.liveroom.store.GiftCallBack;

import java.util.List;

public class GiftItemView extends LinearLayout {

    public GiftItemView(Context context) {
        super(context);
        init();
    }

    public GiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GiftItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Background of the selected cell; changeFocus uses colour 0, which is fully transparent, for
     * every other cell.
     */
    private static final int COLOR_SELECT = Color.parseColor("#24FFFFFF");

    private void init() {
        setOrientation(HORIZONTAL);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Set this before the first update: each cell captures the listener when it is created, so
     * cells made earlier keep the old value.
     */
    private LoadImageListener mLoadImageListener;

    public void setLoadImageListener(LoadImageListener listener) {
        mLoadImageListener = listener;
    }

    /**
     * Size of cells created from now on; cells that already exist keep the size they were given.
     */
    private int mWidth;

    /**
     * gifts must hold at least one entry, because gifts[0] is read without a check; entries beyond
     * the fourth are ignored. Example: update(120, three gifts) creates or refills cells 1 to 3 at
     * 120 by 120 and hides cell 4 if it exists.
     */
    public void update(int width, Gift[] gifts) {
        if (mWidth == 0 || mWidth != width) {
            mWidth = width;
        }

        if (null == gift1) {
            gift1 = getGiftView();
        }
        gift1.update(gifts[0]);

        if (gifts.length > 1) {
            if (null == gift2) {
                gift2 = getGiftView();
            }
            gift2.update(gifts[1]);

            if (gifts.length > 2) {
                if (null == gift3) {
                    gift3 = getGiftView();
                }
                gift3.update(gifts[2]);

                if (gifts.length > 3) {
                    if (null == gift4) {
                        gift4 = getGiftView();
                    }
                    gift4.update(gifts[3]);

                } else {
                    if (null != gift4) {
                        gift4.setVisibility(View.GONE);
                    }
                }

            } else {
                if (null != gift3) {
                    gift3.setVisibility(View.GONE);
                }
                if (null != gift4) {
                    gift4.setVisibility(View.GONE);
                }
            }


        } else {
            if (null != gift2) {
                gift2.setVisibility(View.GONE);
            }
            if (null != gift3) {
                gift3.setVisibility(View.GONE);
            }
            if (null != gift4) {
                gift4.setVisibility(View.GONE);
            }
        }

    }

    private GiftItemView.GiftView gift1, gift2, gift3, gift4;

    private GiftItemView.GiftView getGiftView() {
        // Cells are added to the row in the order they are created, so gift1 is always leftmost.
        GiftItemView.GiftView giftView = new GiftItemView.GiftView(mLoadImageListener, this, mWidth);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mWidth);
        // This replaces the plain ViewGroup params set in the GiftView constructor with
        // LinearLayout params of the same size.
        giftView.item.setLayoutParams(params);

        return giftView;
    }

    /**
     * Static, so only one cell holds the highlight across all GiftItemView instances at a time.
     */
    private static GiftItemView.GiftView giftLastView;

    public static class GiftView {

        public Gift gift;
        private ImageView icon;
        private TextView cost;
        private TextView name;
        private View item;
        private GiftItemView.LoadImageListener listener;

        public GiftView(GiftItemView.LoadImageListener listener, ViewGroup parent, int width) {
            this.listener = listener;
            Context context = parent.getContext();
            // The layout is inflated with attachToRoot false and then added explicitly, so the
            // cell can be given its square size.
            item = LayoutInflater.from(context).inflate(ResUtil.getLayout(context, "view_liveroom_giftlist_item"), parent, false);
            icon = item.findViewById(ResUtil.getId(context, "iv_gift_icon"));
            cost = item.findViewById(ResUtil.getId(context, "tv_gift_cost"));
            name = item.findViewById(ResUtil.getId(context, "tv_gift_name"));
            item.setOnClickListener(itemClickListener);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, width);
            parent.addView(item, layoutParams);

        }

        public void setVisibility(int visibility) {
            if (null != item) {
                item.setVisibility(visibility);
            }
        }


        /**
         * gift must be non-null. If it has no picture URLs, nothing changes, so the cell keeps its
         * previous content and visibility.
         */
        public void update(Gift gift) {
            this.gift = gift;
            List<String> urls = gift.getPicUrl();
            if (null != urls && urls.size() > 0) {
                String url = urls.get(0);
                String cost = gift.getUnitPrice() + "";
                // The text is the unit price followed by the currency name, or LiveRoomApi's
                // currency name when the gift has none; a price of 10 with currency "X" shows
                // "10X".
                cost += TextUtils.isEmpty(gift.getCurrencyName()) ? LiveRoomApi.getInstance().getCurrencyName() : gift.getCurrencyName();
                this.cost.setText(cost);
                name.setText(TextUtils.isEmpty(gift.getName()) ? "" : gift.getName());
                setVisibility(VISIBLE);
                // The highlight is restored by comparing gift ids, so a cell refilled with the
                // selected gift stays highlighted.
                changeFocus((null != GiftPanelView.lastSelectGift) && gift.getId() == GiftPanelView.lastSelectGift.getId());
                if (null != listener) {
                    listener.load(url, new GiftCallBack(url) {
                        @Override
                        public void onFinish(Bitmap bitmap) {
                            if (url.equals(tempUrl)) {
                                icon.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onFaild() {

                        }
                    });
                }

            }
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != item) {
                    GiftPanelView current = GiftPanelView.getCurrent();
                    if (null != current) {
                        current.getClickListener().onItemSelect(gift);
                    }
                    if (null != giftLastView) {
                        giftLastView.changeFocus(false);
                    }
                    giftLastView = GiftView.this;
                    changeFocus(true);
                    showAnimation(icon);
                }
            }
        };

        /**
         * The scale goes 1 to 0.75 and back to 1 over 150 ms with deceleration, and each frame's
         * value is applied to both axes through ThreadUtil.executeUI.
         */
        private void showAnimation(final View target) {
            ValueAnimator animator = ValueAnimator.ofFloat(1, 0.75f, 1);
            animator.setDuration(150);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float value = (Float) animation.getAnimatedValue();
                    ThreadUtil.executeUI(new Runnable() {
                        @Override
                        public void run() {
                            target.setScaleX(value);
                            target.setScaleY(value);
                        }
                    });

                }
            });
            animator.start();
        }

        private void changeFocus(boolean hasFocus) {
            item.setBackgroundColor(hasFocus ? COLOR_SELECT : 0);
        }
    }

    /**
     * Lets the host supply image loading; the cell only shows the bitmap that the callback
     * delivers.
     */
    public interface LoadImageListener {
        void load(String url, GiftCallBack callBack);
    }
}
