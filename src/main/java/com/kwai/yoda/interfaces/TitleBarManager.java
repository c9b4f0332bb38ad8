/*
 * Drives the native title bar: title, buttons by position, visibility and colours.
 */
package com.kwai.yoda.interfaces;

import android.view.View;

import com.kwai.yoda.model.ButtonParams;
import com.kwai.yoda.model.PageStyleParams;

public interface TitleBarManager {

    View getTitleLayout();

    void setTitle(ButtonParams params);

    void addTitleButton(ButtonParams params);

    void removeTitleButton(ButtonParams params);

    void setTitleBar(PageStyleParams pageStyleParams);

    void setTopBarStyle(PageStyleParams pageStyleParams);
}
