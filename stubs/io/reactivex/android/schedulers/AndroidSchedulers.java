/*
 * Stand-in for rxandroid's AndroidSchedulers (served only as an AAR): mainThread() runs work on
 * the main looper by posting to a Handler, handing delays to RxJava's executor scheduler.
 */
package io.reactivex.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class AndroidSchedulers {
    private static final Scheduler MAIN_THREAD = Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));

    private AndroidSchedulers() {
    }

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
