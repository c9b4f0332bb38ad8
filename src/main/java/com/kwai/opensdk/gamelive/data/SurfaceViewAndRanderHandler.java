/*
 * The game's SurfaceView and the handler of its render thread, for view capture.
 */
package com.kwai.opensdk.gamelive.data;

import android.os.Handler;
import android.view.SurfaceView;

public class SurfaceViewAndRanderHandler {
    public SurfaceView surfaceView;
    public Handler renderHandler;
}
