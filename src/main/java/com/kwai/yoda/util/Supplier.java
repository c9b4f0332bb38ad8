/*
 * Supplies a value on demand, so config values can be computed each time they are read.
 */
package com.kwai.yoda.util;

public interface Supplier<T> {
    T get();
}
