/*
 * Whether an SDK web page offers sharing from its title bar, with the value the page config uses.
 */
package com.kwai.common.internal.web.model;

public enum AllInWebViewShareOption {
    NONE(0),
    SHARE(1);

    private final int value;

    AllInWebViewShareOption(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
