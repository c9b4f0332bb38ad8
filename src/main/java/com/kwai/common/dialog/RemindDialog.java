/*
 * The SDK's reminder dialog: a title, a description and one or two buttons, set up fluently
 * (setTitleText ... setPositiveListener) and shown with show(). A button closes the dialog after
 * its listener has run.
 */
package com.kwai.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.utils.ViewUtil;

/**
 * Builds its whole layout in code: a white card with rounded corners holding the title, the
 * description and a row of two equal-width buttons, negative on the left and positive on the
 * right. Each setter returns this so calls can be chained. The click handlers read the listener
 * fields only when a button is clicked, so listeners can be set even after show(). A null listener
 * means the button just closes the dialog.
 */
public class RemindDialog extends Dialog {

    private final TextView mTitle;
    private final TextView mDesc;
    private final TextView mPositive;
    private final TextView mNegative;
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;

    public RemindDialog(Context context) {
        super(context);
        // 16dp is used as the card padding, and half of it (8dp) is used for the space above the
        // description and the gap between the buttons.
        int pad = ViewUtil.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(ViewUtil.dip2px(context, 8));
        root.setBackground(bg);
        mTitle = text(context, 18, Color.BLACK);
        mDesc = text(context, 14, Color.DKGRAY);
        // The description gets 8dp above it and 16dp below it, which separates it from the button
        // row.
        mDesc.setPadding(0, pad / 2, 0, pad);
        LinearLayout buttons = new LinearLayout(context);
        mNegative = button(context, Color.LTGRAY, Color.BLACK);
        mPositive = button(context, Color.rgb(255, 80, 0), Color.WHITE);
        // A width of 0 with weight 1 on both buttons splits the row equally, and each button is
        // 40dp high.
        buttons.addView(mNegative, new LinearLayout.LayoutParams(0, ViewUtil.dip2px(context, 40), 1));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewUtil.dip2px(context, 40), 1);
        // Only the positive button has the left margin. When setSingleButton hides the negative
        // one, the positive button fills the row less this 8dp.
        lp.leftMargin = pad / 2;
        buttons.addView(mPositive, lp);
        root.addView(mTitle);
        root.addView(mDesc);
        root.addView(buttons);
        setContentView(root);
        // The listener runs before dismiss, so the dialog is still showing while it runs, but it
        // cannot stop the dialog from closing.
        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(v);
                }
                dismiss();
            }
        });
        mNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    /**
     * setTextSize(float) reads the value in sp.
     */
    private static TextView text(Context context, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        return tv;
    }

    private static TextView button(Context context, int bgColor, int textColor) {
        TextView tv = text(context, 15, textColor);
        tv.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(bgColor);
        bg.setCornerRadius(ViewUtil.dip2px(context, 4));
        tv.setBackground(bg);
        return tv;
    }

    public RemindDialog setTitleText(CharSequence title) {
        mTitle.setText(title);
        return this;
    }

    public RemindDialog setDescText(CharSequence desc) {
        mDesc.setText(desc);
        return this;
    }

    public RemindDialog setPositiveText(CharSequence text) {
        mPositive.setText(text);
        return this;
    }

    public RemindDialog setNegativeText(CharSequence text) {
        mNegative.setText(text);
        return this;
    }

    /** Only the positive button is shown. */
    public RemindDialog setSingleButton() {
        // GONE also removes the button from the layout, so the weights give the whole row to the
        // positive button.
        mNegative.setVisibility(View.GONE);
        return this;
    }

    public RemindDialog dialogNotCancelable() {
        // The back key and touches outside no longer close the dialog, which leaves only the
        // buttons able to close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return this;
    }

    public RemindDialog setPositiveListener(View.OnClickListener listener) {
        mPositiveListener = listener;
        return this;
    }

    public RemindDialog setNegativeListener(View.OnClickListener listener) {
        mNegativeListener = listener;
        return this;
    }

    /**
     * Calling setOnClickListener on the returned view would replace the handler that runs
     * mPositiveListener and then dismisses.
     */
    public TextView getPositiveButton() {
        return mPositive;
    }
}
