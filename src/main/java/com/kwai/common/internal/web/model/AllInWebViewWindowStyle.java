/*
 * Window of an SDK web page: the whole screen or a dialog-sized window.
 */
package com.kwai.common.internal.web.model;

public enum AllInWebViewWindowStyle {
    FullScreen,
    Dialog
}
