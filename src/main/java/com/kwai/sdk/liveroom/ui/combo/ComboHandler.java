/*
 * Queues gift notifications and shows them as sliding ComboView rows, at most two at a time, in a
 * vertical column that it adds to the given container. Gift messages from BarrageDispatchManager
 * and direct showComboView calls both reach showComboViewImpl. That method either replaces the
 * number on an existing view, or loads the icon, builds a view, appends its mergeKey to the FIFO
 * list and posts SHOW. Most steps run as messages on mHandler, which uses the main looper. A shown
 * view calls back through the static last-created instance: onComboReady starts the count-up for
 * combo gifts, and onComboFinish frees a slot, shows the next queued key and re-adds gifts whose
 * count fell behind.
 */
package com.kwai.sdk.liveroom.ui.combo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.kwai.common.utils.ThreadUtil;
import com.kwai.gzone.live.opensdk.model.message.GiftMessage;
import com.kwai.gzone.live.opensdk.model.message.QLiveMessage;
import com.kwai.opensdk.livecommon.ImageLoader;
import com.kwai.opensdk.livecommon.ViewUtil;
import com.kwai.sdk.liveroom.LiveRoomApi;
import com.kwai.sdk.liveroom.common.Log;
import com.kwai.sdk.liveroom.model.Gift;
import com.kwai.sdk.liveroom.store.GiftCallBack;
import com.kwai.sdk.liveroom.store.GiftStore;
import com.kwai.sdk.liveroom.ui.BarrageDispatchManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ComboHandler implements BarrageDispatchManager.BarrageReceiveListener {
    /**
     * Set by newInstance to the newest instance; ComboView reaches a handler only through this, so
     * animation callbacks go to the latest one.
     */
    private static ComboHandler comboHandler;
    /**
     * Row height for every shown view: 60dp converted to pixels in the constructor.
     */
    private final int comboHeight;
    private final View rootView;
    /**
     * Message codes for mHandler: SHOW fills free slots, COMBO merges an incoming gift, SEND
     * builds or updates its view, REMOVE slides a row out, and UPDATE advances the count-up by
     * one.
     */
    private static final int SHOW = 1001;
    private static final int REMOVE = 1002;
    private static final int COMBO = 1003;
    private static final int SEND = 1004;
    private static final int UPDATE = 1005;
    protected ImageLoader mImageLoader;
    /**
     * Non-combo rows stay this long after being shown (2000 ms when the queue is long); combo rows
     * wait this long after their count-up ends.
     */
    private static final long TIME_REMOVE = 4000;
    private static final long COMBO_DELAY = 3000;
    /**
     * Upper bound on rows attached to rootView at once, checked against currentSize in show().
     */
    private static final int MAX_COMBOS = 2;
    /**
     * Filled only by addCombo, from gift messages, so entries from showComboView are not here and
     * show() treats them as non-combo. Static, so every instance shares it until onRelease clears
     * it.
     */
    private static Map<String, Combo> combos = new HashMap<>();

    /**
     * Built views by mergeKey, from creation until remove() takes them out; while a key is
     * present, later hits only update that view.
     */
    private static Map<String, ComboView> comboViews = new HashMap<>();
    /**
     * Rows attached by show() and not yet finished through onComboFinish; clamped at zero there.
     */
    private int currentSize =0;
    /**
     * FIFO of mergeKeys whose views are built but not yet attached; show() takes keys from the
     * head.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Bound to the main looper, so each case below runs on the UI thread in the order it was
     * posted.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW:
                    show();
                    break;
                case COMBO:
                    addCombo((Combo) msg.obj);
                    break;
                case SEND:
                    showCombo((String) msg.obj);
                    break;
                case REMOVE:
                    remove((String) msg.obj);
                    break;
                case UPDATE:
                    updateCombo((String) msg.obj, msg.arg1);
                    break;

            }
        }
    };

    static ComboHandler getLastComboHandler() {
        return comboHandler;
    }

    /**
     * The static instance is replaced before the loader is set, so a second call sends later
     * ComboView callbacks to the new handler.
     */
    public static ComboHandler newInstance(
            ImageLoader imageLoader,
            ViewGroup comboContanier,
            ViewGroup.LayoutParams lp

    ) {
        comboHandler = new ComboHandler(comboContanier, lp);
        comboHandler.mImageLoader = imageLoader;


        return comboHandler;
    }


    /**
     * 显示礼物
     *
     * @param comboId      合并键
     * @param iconUrl      礼物图标url
     * @param user          用户名
     * @param giftName     给礼物名称
     * @param comboCount 礼物个数
     */
    public void showComboView(String comboId, String iconUrl, String user, String giftName, int comboCount) {
        // Builds a non-combo entry with combo 0 and does not store it in combos; unless a gift
        // message used the same key, its row is removed on a timer.
        Combo combo =new Combo();
        combo.userName = user;
        combo.mergeKey = comboId;
        combo.count = comboCount;
        combo.name = giftName;
        combo.url = iconUrl;
        combo.isCombo = false;
        showComboViewImpl(combo);
    }

    private void showComboViewImpl(final Combo combo) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // An existing view for the key only has its number replaced; no new row is queued.
                if (comboViews.containsKey(combo.mergeKey)) {
                    //已在礼物列表，更新礼物数目
                    comboViews.get(combo.mergeKey).update(combo.count);
                } else {
                    //不在礼物列表
                    if (mImageLoader != null)
                        mImageLoader.getBitmap(combo.url, false, new GiftCallBack(combo.url) {
                            @Override
                            public void onFinish(final Bitmap bitmap) {
                                ThreadUtil.executeUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An earlier load for the same key already built its
                                        // view; that view only takes the new number.
                                        if (comboViews.containsKey(combo.mergeKey)) {
                                            comboViews.get(combo.mergeKey).update(combo.count);
                                            return;
                                        }
                                        // The view is put in comboViews and appended to list
                                        // before SHOW is posted, so show() can find it by key;
                                        // SHOW attaches it only once a slot is free.
                                        ComboView comboView = ComboView.newInstance(rootView.getContext(), combo.mergeKey, bitmap, combo.userName, combo.name, combo.count);
                                        comboViews.put(combo.mergeKey, comboView);
                                        list.add(combo.mergeKey);
                                        Message message = mHandler.obtainMessage(SHOW);
                                        message.obj = combo.mergeKey;
                                        mHandler.sendMessage(message);
                                    }
                                });
                            }

                            // No row can be built, so the stored entry is dropped and later
                            // gifts with this key are shown anew instead of merged into it.
                            @Override
                            public void onFaild() {
                                combos.remove(combo.mergeKey);
                            }
                        });
                }
            }
        });


    }


    /**
     * The view leaves comboViews at once, so new hits on this key build a fresh view. It stays
     * attached until its slide-out ends and calls onComboFinish.
     */
    private void remove(String uniqueId) {
        Log.d("live", "remove uniqueId:" + uniqueId);
        ComboView group = comboViews.remove(uniqueId);
        if (group != null) {
            group.hideSmooth();
        } else {
            Log.d("live", "id:" + uniqueId);
        }
    }


    /**
     * Keys whose views were already removed are dropped without using a slot.
     */
    public void show() {
        Log.d("combo", "call show:" + currentSize + " / " + list.size());
        while (currentSize < MAX_COMBOS && list.size() > 0) {
            String key = list.get(0);
            ComboView comboView = comboViews.get(key);
            if(comboView==null){
                list.remove(0);
                continue;
            }
            // addView throws for a child that already has a parent, so any earlier parent is
            // removed first.
            if(comboView.getParent()!=null){
                ViewGroup parentGroup = (ViewGroup)comboView.getParent();
                parentGroup.removeView(comboView);
            }
            list.remove(0);

            Log.d("live", "show uniqueId:" + comboView.mUniqueId);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, comboHeight);
            layoutParams.setMargins(0, 0, 0, ViewUtil.dip2px(rootView.getContext(), 5));
            ((ViewGroup) rootView).addView(comboView, layoutParams);
            currentSize++;
            Log.d("combo", "add:" + currentSize);
            // Only combo gifts skip the timer; updateCombo posts their REMOVE once the count-up
            // reaches the combo number.
            Combo combo = combos.get(key);
            if(combo!=null&&combo.isCombo){
                //连击礼物显示后面不消失
            }else {
                long delay = TIME_REMOVE;
                // With more than five keys still waiting, rows last only 2000 ms so the queue
                // drains faster.
                if(list.size()>5)delay = 2000;
                Message message = mHandler.obtainMessage(REMOVE);
                message.obj = key;
                mHandler.sendMessageDelayed(message, delay);
            }
        }

    }


    /**
     * Reads the entry that addCombo stored just before posting SEND.
     */
    private void showCombo(String comboId) {
        Combo combo = combos.get(comboId);
        showComboViewImpl(combo);
    }

    /**
     * 添加连击礼物
     */
    private void addCombo(Combo incoming) {
        // A new key is stored and sent for display; a repeated key only merges into the stored
        // entry, whose row may already be counting up.
        String comboId = incoming.mergeKey;
        Combo combo = combos.get(comboId);
        if (combo == null) {
            combos.put(comboId, incoming);
            Message message = mHandler.obtainMessage(SEND);
            message.obj = incoming.mergeKey;
            mHandler.sendMessage(message);
        } else {
            // Keeps the higher combo number, so a lower value arriving later never lowers the
            // count-up target.
            combo.combo=(combo.combo<incoming.combo)?incoming.combo:combo.combo;
            // combo.combo was just raised to at least incoming.combo, so this sets count to incoming.combo
            // when it is still 1; e.g. stored 1/3 with incoming 5 gives combo 5 and count 5.
            if(combo.count==1)combo.count=(combo.combo>incoming.combo)?incoming.combo:combo.combo;
        }
    }

    public ComboHandler(ViewGroup comboContanier, ViewGroup.LayoutParams lp) {
        comboHeight = ViewUtil.dip2px(comboContanier.getContext(), 60);

        LinearLayout llRoot = new LinearLayout(comboContanier.getContext());
        llRoot.setOrientation(LinearLayout.VERTICAL);
        // Clipping is off on both levels, so rows translated left while sliding in or out are
        // still drawn outside their bounds.
        comboContanier.setClipChildren(false);
        comboContanier.addView(llRoot, lp);
        rootView = llRoot;
        ((ViewGroup) rootView).setClipChildren(false);
        ((ViewGroup) rootView).setClipToPadding(false);
        // Registers for barrage messages at construction; onRelease unregisters.
        BarrageDispatchManager.register(this);
    }


    @Override
    public boolean accept(QLiveMessage data) {
        return data instanceof GiftMessage;
    }

    @Override
    public void onReceivce(QLiveMessage message) {
        if (message instanceof GiftMessage) {
            GiftMessage giftMessage = (GiftMessage) message;
            Gift gift = GiftStore.getInstance().getGiftById(giftMessage.mGiftId);
            if (LiveRoomApi.getInstance().isDebug()) {
                Log.d("live-gift", giftMessage.toString());
            }
            // Gifts missing from GiftStore, or with no picture URL, are only logged and never
            // shown.
            if (gift != null&&gift.getPicUrl().size()>0) {
                Combo combo = new Combo();
                combo.userName = giftMessage.getUser().mName;
                combo.mergeKey = giftMessage.mMergeKey;
                combo.count = giftMessage.mCount;
                combo.combo = giftMessage.mComboCount;
                combo.name = TextUtils.isEmpty(gift.getName()) ? "" : gift.getName();
                combo.url = gift.getPicUrl().get(0);
                // Marked as combo, so show() leaves its removal to the count-up; the entry reaches
                // addCombo on the main looper through COMBO.
                combo.isCombo = true;
                Message comboMessage = mHandler.obtainMessage(COMBO);
                comboMessage.obj = combo;
                mHandler.sendMessage(comboMessage);

            } else {
                Log.d("live-gift", "gift error => gift is " + gift+"  mergeKey:"+giftMessage.mMergeKey);
            }
        }
    }

    /**
     * Raises the shown number by one every 150 ms until it reaches combo.combo, then posts REMOVE.
     * Example: count 1 and combo 3 show X2, then X3; then 3+1 > 3 posts REMOVE after 4000 ms. If
     * the view is already gone, the chain stops without a REMOVE.
     */
    private void updateCombo(String mergeKey,int nextCombo) {

        Combo combo = combos.get(mergeKey);
        int number = combo.combo;

        int nextNumber = nextCombo+1;
        if(number>=nextNumber){
            if (comboViews.containsKey(combo.mergeKey)) {
                comboViews.get(combo.mergeKey).update(nextNumber);
                combo.count = nextNumber;
                Message message = mHandler.obtainMessage(UPDATE);
                message.obj = mergeKey;
                message.arg1 = nextNumber;
                mHandler.sendMessageDelayed(message, 150);
            }

        }else {
            Message message = mHandler.obtainMessage(REMOVE);
            message.obj = mergeKey;
            mHandler.sendMessageDelayed(message, TIME_REMOVE);

        }
    }


    /**
     * Called by ComboView when its slide-in ends; only combo entries start the count-up, from the
     * count already shown.
     */
    void onComboReady(String mergeKey) {
        Combo combo = combos.get(mergeKey);
        if(combo!=null&&combo.isCombo){
            Message message = mHandler.obtainMessage(UPDATE);
            message.obj =mergeKey;
            message.arg1 = combo.count;
            mHandler.sendMessage(message);
        }
    }

    /**
     * The column is visible only when land is true.
     */
    public void onScale(boolean land) {
        rootView.setVisibility(land ? View.VISIBLE : View.GONE);
    }

    public void onRelease() {
        // Pending messages are dropped first, so no queued step runs against the cleared maps or
        // removed views.
        mHandler.removeCallbacksAndMessages(null);
        list.clear();
        combos.clear();
        comboViews.clear();
        ((ViewGroup) rootView).removeAllViews();
        BarrageDispatchManager.unRegister(this);
        mImageLoader = null;
    }
    /**
     * Called by ComboView after its slide-out, just before it detaches itself.
     */
    public void onComboFinish(String mergeKey) {
        // Read before removal so the entry is still available for the retry below.
        Combo combo =combos.get(mergeKey);
        list.remove(mergeKey);
        combos.remove(mergeKey);
        // SHOW is posted, not run inline, so it runs after the decrement below and sees the freed
        // slot.
        if(list.size()>0){
            mHandler.sendEmptyMessage(SHOW);
        }

        currentSize--;
        Log.d("combo", "remove:" + currentSize);

        if (currentSize < 0) {
            currentSize = 0;
        }

        // More hits arrived than were counted before REMOVE fired. The entry was just removed from
        // combos and comboViews, so addCombo treats it as new and builds a fresh row.
        if(combo!=null&&combo.count<combo.combo){
            Log.e("live-gift","gift is not show finish; retry -> "+mergeKey +"  "+combo.count);
            addCombo(combo);
        }
    }
}
