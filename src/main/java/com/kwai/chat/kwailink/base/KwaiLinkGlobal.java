/*
 * Process-wide parts of the KwaiLink client: the serialized thread on which link callbacks run
 * in order.
 */
package com.kwai.chat.kwailink.base;

import com.kwai.chat.components.clogic.async.AsyncSerializedThread;

public class KwaiLinkGlobal {
    private static final AsyncSerializedThread GLOBAL_SERIALIZED_THREAD = new AsyncSerializedThread("kwailink-serialized");

    public static AsyncSerializedThread getGlobalSerializedThread() {
        return GLOBAL_SERIALIZED_THREAD;
    }
}
