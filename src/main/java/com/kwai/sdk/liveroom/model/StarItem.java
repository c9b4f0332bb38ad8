/*
 * State for one moving star bitmap: two middle points, an end point, a flag set through setMe, and
 * two time values. showTime starts at Long.MAX_VALUE and hasMoveTime at zero. This class only
 * stores them; no motion or drawing is computed here, and the points are kept by reference, not
 * copied.
 */
package com.kwai.sdk.liveroom.model;

import android.graphics.Bitmap;
import android.graphics.PointF;

public class StarItem {
    private Bitmap bitmap;
    /**
     * Long.MAX_VALUE holds until setShowTime is called, so unset items compare as later than any
     * real time value.
     */
    private long showTime = Long.MAX_VALUE;
    /**
     * The PointF objects are stored as passed in, so changing them outside this class changes this
     * item's points.
     */
    private PointF middlePointF1;
    private PointF middlePointF2;
    private PointF endPoint;
    private boolean isMe;

    /**
     * Starts at zero and changes only through setHasMoveTime.
     */
    private long hasMoveTime;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public PointF getMiddlePointF1() {
        return middlePointF1;
    }

    public void setMiddlePointF1(PointF middlePointF1) {
        this.middlePointF1 = middlePointF1;
    }

    public PointF getMiddlePointF2() {
        return middlePointF2;
    }

    public void setMiddlePointF2(PointF middlePointF2) {
        this.middlePointF2 = middlePointF2;
    }

    public PointF getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(PointF endPoint) {
        this.endPoint = endPoint;
    }

    public boolean isMe() {
        return isMe;
    }

    public void setMe(boolean me) {
        isMe = me;
    }

    public long getHasMoveTime() {
        return hasMoveTime;
    }

    public void setHasMoveTime(long hasMoveTime) {
        this.hasMoveTime = hasMoveTime;
    }
}
