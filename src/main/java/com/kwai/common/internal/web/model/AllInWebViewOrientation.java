/*
 * Screen orientation of an SDK web page.
 */
package com.kwai.common.internal.web.model;

public enum AllInWebViewOrientation {
    AUTO,
    PORTRAIT,
    LANDSCAPE
}
