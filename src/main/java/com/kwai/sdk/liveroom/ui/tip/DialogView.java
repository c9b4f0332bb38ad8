/*
 * Builds a modal dialog overlay from a layout resource and attaches it over an Activity through
 * ViewManager. Builder collects the title, message, button texts and callbacks. Builder.show
 * creates a DialogView, whose constructor inflates and wires up the view, and then calls the
 * private show to attach it. Every way out goes through removeSelf, which detaches the view and
 * fires the dismiss callback. The ways out are confirm, cancel, the close button, a tap outside
 * the panel and the back key.
 */
package com.kwai.sdk.liveroom.ui.tip;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.common.view.ViewManager;
import com.kwai.opensdk.livecommon.ResUtil;
import com.kwai.sdk.liveroom.common.Log;

public class DialogView {

    /**
     * May be null; init then returns early, root stays null, and show does nothing.
     */
    private final Builder mBuilder;
    private View root;

    public DialogView(Builder builder) {
        this.mBuilder = builder;
        init();
    }

    private void init() {

        if (null == mBuilder) {
            return;
        }
        // Inflated without a parent; show sets the layout parameters later.
        root = LayoutInflater.from(getContext()).inflate(ResUtil.getLayout(getContext(), "view_liveroom_dialog"), null);

        // 屏蔽点击穿透
        final View container = root.findViewById(ResUtil.getId(getContext(), "login_container"));
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // 屏蔽点击外部的穿透
            }
        });
        // The title and the message are set only when non-empty; otherwise the layout's own text
        // stays.
        if (!TextUtils.isEmpty(mBuilder.mTitle)) {
            TextView textViewTitle = root.findViewById(ResUtil.getId(getContext(), "tv_dialog_title"));
            textViewTitle.setText(mBuilder.mTitle);
        }
        if (!TextUtils.isEmpty(mBuilder.mDes)) {
            TextView textView = root.findViewById(ResUtil.getId(getContext(), "tv_dialog_message"));
            textView.setText(mBuilder.mDes);
        }
        TextView btCommit = root.findViewById(ResUtil.getId(getContext(), "tv_dialog_ok"));
        if (!TextUtils.isEmpty(mBuilder.mBtCommit)) {
            btCommit.setText(mBuilder.mBtCommit);
        }
        // The caller's commit callback runs first and removeSelf runs after it, so the dismiss
        // callback also fires after a confirm.
        btCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBuilder.mCommitClick != null) {
                    mBuilder.mCommitClick.onClick(v);
                }
                removeSelf();
            }
        });

        TextView btCancel = root.findViewById(ResUtil.getId(getContext(), "tv_dialog_cancel"));
        if (!TextUtils.isEmpty(mBuilder.mBtCancel)) {
            btCancel.setText(mBuilder.mBtCancel);
        }

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBuilder.mCancelClick != null) {
                    mBuilder.mCancelClick.onClick(v);
                }
                removeSelf();
            }
        });

        // The close button skips both button callbacks and only runs removeSelf, so only the
        // dismiss callback is notified.
        View closeBtn = root.findViewById(ResUtil.getId(getContext(), "close_btn"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });

        // Taps on root outside the panel close the dialog; taps inside the panel are caught first
        // by the container's empty listener.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });


        // Made focusable so its key listener can receive the back key. Only back is consumed, by
        // returning true; other keys return false and pass on.
        container.setFocusable(true);
        container.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    removeSelf();
                    Log.d("liveRoom", "dialog call back form keyboard");
                    return true;
                } else {
                    return false;
                }
            }
        });
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The panel itself, which holds the key listener: root is clickable, hence
                // focusable, and out of touch mode would keep the focus and the back key.
                container.requestFocus();//将焦点给到最上层的view， 从而可以截获返回键
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

    }

    /**
     * Detaches root only while it still has a parent, but calls mDismiss on every call, passing a
     * null view.
     */
    private void removeSelf() {
        if (root.getParent() != null) {
            ViewManager.getInstance().detachedActivity(null, root);
        }

        if (mBuilder != null && mBuilder.mDismiss != null) {
            mBuilder.mDismiss.onClick(null);
        }
    }

    private Context getContext() {
        return null != mBuilder ? mBuilder.mContext : null;
    }

    /**
     * Private, reached only through Builder.show. With a non-Activity context the dialog is fully
     * built but never attached.
     */
    private void show() {

        if (null == root) {
            return;
        }

        if (mBuilder.mContext instanceof Activity) {
            // Match-parent size, so root covers the whole activity and receives taps outside the
            // panel.
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ViewManager.getInstance().attachActivity(((Activity) mBuilder.mContext), root);
        }

    }

    /**
     * All setters are optional; unset texts keep the layout defaults and unset callbacks are
     * skipped.
     */
    public static class Builder {

        private final Context mContext;
        private String mDes;
        private String mBtCommit;
        private String mBtCancel;
        private View.OnClickListener mCommitClick;
        private View.OnClickListener mCancelClick;
        private View.OnClickListener mDismiss;
        private String mTitle;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setDes(String des) {
            this.mDes = des;
            return this;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }


        public Builder addCommit(String bt, View.OnClickListener onClickListener) {
            mBtCommit = bt;
            mCommitClick = onClickListener;
            return this;
        }

        public Builder addCancel(String bt, View.OnClickListener onClickListener) {
            this.mBtCancel = bt;
            this.mCancelClick = onClickListener;
            return this;
        }

        public Builder addDismiss(View.OnClickListener dismiss) {
            mDismiss = dismiss;
            return this;
        }

        /**
         * Each call builds and attaches a new, separate dialog from the same settings.
         */
        public void show() {
            new DialogView(this).show();
        }
    }
}
