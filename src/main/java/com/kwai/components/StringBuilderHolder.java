/*
 * One reusable StringBuilder per thread: getLocal hands back the calling thread's builder emptied,
 * so formatting code can build strings without allocating a builder each time.
 */
package com.kwai.components;

public final class StringBuilderHolder {
    private static final int INITIAL_CAPACITY = 256;

    private static final ThreadLocal<StringBuilder> LOCAL = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder(INITIAL_CAPACITY);
        }
    };

    private StringBuilderHolder() {
    }

    public static StringBuilder getLocal() {
        StringBuilder sb = LOCAL.get();
        sb.setLength(0);
        return sb;
    }
}
