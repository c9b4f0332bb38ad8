/*
 * What hosts a Yoda web view (an activity or its controller): its layout, web view and the
 * managers that carry out the page's title bar, status bar, view and page-action requests.
 */
package com.kwai.yoda.interfaces;

import com.kwai.yoda.bridge.YodaBaseWebView;

public interface IYodaWebViewActivity {

    int getLayoutResId();

    YodaBaseWebView getWebView();

    TitleBarManager getTitleBarManager();

    StatusBarManager getStatusBarManager();

    ViewComponentManager getViewComponentManager();

    PageActionManager getPageActionManager();
}
