/*
 * Where the live modules' log lines go; DEFAULT writes them to logcat.
 */
package com.kwai.opensdk.livecommon;

/**
 * Implementations receive a tag and a message at one of five levels, and callers pick which Logger
 * to use. DEFAULT passes each level straight to the android.util.Log method with the same letter.
 */
public interface Logger {

    void v(String tag, String msg);

    void i(String tag, String msg);

    void d(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    Logger DEFAULT = new Logger() {
        @Override
        public void v(String tag, String msg) {
            // String.valueOf turns a null message into the text "null", so android.util.Log never
            // gets a null message from DEFAULT; the other four levels do the same.
            android.util.Log.v(tag, String.valueOf(msg));
        }

        @Override
        public void i(String tag, String msg) {
            android.util.Log.i(tag, String.valueOf(msg));
        }

        @Override
        public void d(String tag, String msg) {
            android.util.Log.d(tag, String.valueOf(msg));
        }

        @Override
        public void w(String tag, String msg) {
            android.util.Log.w(tag, String.valueOf(msg));
        }

        @Override
        public void e(String tag, String msg) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    };
}
