/*
 * The native title bar: the page title in the middle, buttons at their positions; each button
 * carries its position's id, so a new button replaces the one already there.
 */
package com.kwai.yoda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.yoda.model.ButtonParams;

public class YodaTitleBar extends RelativeLayout {

    public YodaTitleBar(Context context) {
        super(context);
    }

    public YodaTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageTitle(TextView titleView) {
        // The title always takes the CENTER id, so setting a new title view replaces the previous
        // one.
        place(titleView, ButtonParams.PositionId.CENTER);
    }

    public void addTitleButton(ButtonParams.PositionId positionId, View button) {
        // A null button is ignored rather than clearing its position; removeTitleButton is the way
        // to empty a slot.
        if (button == null) {
            return;
        }
        place(button, positionId);
    }

    public void removeTitleButton(View button) {
        if (button != null) {
            removeView(button);
        }
    }

    private void place(View view, ButtonParams.PositionId positionId) {
        // Position ids make each slot hold at most one view: a different view already carrying
        // this id is removed first.
        View old = findViewById(positionId.mPositionId);
        // The old != view check keeps a view that is placed again from removing itself.
        if (old != null && old != view) {
            removeView(old);
        }
        view.setId(positionId.mPositionId);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // CENTER is centred in the bar; every other position is aligned to the start edge and
        // centred vertically.
        if (positionId == ButtonParams.PositionId.CENTER) {
            params.addRule(CENTER_IN_PARENT);
        } else {
            params.addRule(ALIGN_PARENT_START);
            params.addRule(CENTER_VERTICAL);
        }
        // Only a view without a parent is added, so a view already in the bar keeps the layout
        // params it was first added with.
        if (view.getParent() == null) {
            addView(view, params);
        }
    }
}
