/*
 * The phone operators whose one-tap (password-free) login the SDK supports, with the value the
 * common config keys them by.
 */
package com.kwai.common.internal.model;

public enum PWFreeType {
    CMCC(1),
    CUCC(2),
    CTCC(3);

    private final int value;

    PWFreeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
