/*
 * Applies the page's status bar settings.
 */
package com.kwai.yoda.interfaces;

import com.kwai.yoda.model.StatusBarParams;

public interface StatusBarManager {

    void setStatusBar(StatusBarParams statusBarParams);
}
