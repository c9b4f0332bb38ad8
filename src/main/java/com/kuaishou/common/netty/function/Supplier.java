/*
 * Supplies a fresh value on each call; PipelineInitializer takes one for each channel's final
 * handler.
 */
package com.kuaishou.common.netty.function;

public interface Supplier<T> {
    T get();
}
