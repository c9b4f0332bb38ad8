/*
 * Stand-in for the support library's SwipeRefreshLayout (AAR only): a container that lays its
 * single content child over its whole area; pull-to-refresh is switched with setEnabled.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
