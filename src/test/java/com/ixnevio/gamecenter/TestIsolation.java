/*
 * Keeps each test's work to itself. Each test's MyApplication starts work on the SDK's shared worker
 * pool (ThreadUtil) that posts its result to the main thread, and other background work posts there
 * too; a test can end before such a post, which then waited in the main looper for the next test's
 * set-up or body to run it. Before Robolectric sets up a test, this lets the pool's work left by the
 * test before finish and drops what reached the main looper after that test ended. Registered in
 * META-INF/services; Robolectric calls it first thing in each test's set-up, inside the sandbox.
 */
package com.ixnevio.gamecenter;

import android.os.Looper;

import com.kwai.common.utils.ThreadUtil;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

public class TestIsolation implements TestEnvironmentLifecyclePlugin {
    private static final long SETTLE_MILLIS = 10_000;

    @Override
    public void onSetupApplicationState() {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            return;
        }
        try {
            Field field = ThreadUtil.class.getDeclaredField("POOL");
            field.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
            long end = System.currentTimeMillis() + SETTLE_MILLIS;
            while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        ((ShadowPausedMessageQueue) Shadow.extract(main.getQueue())).reset();
    }
}
