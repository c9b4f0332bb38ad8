/*
 * Carries out the page's actions on its host: closing ("back", "close", "backOrClose"), title
 * button taps, the file chooser and its result, and the pull-down behaviour.
 */
package com.kwai.yoda.interfaces;

import android.net.Uri;
import android.webkit.ValueCallback;

import com.kwai.yoda.model.ButtonParams;
import com.kwai.yoda.model.PullDownTypeParams;

public interface PageActionManager {

    void closePage(String behavior);

    void titleBarClicked(ButtonParams params);

    void openFileChooser(String acceptType, boolean capture, ValueCallback<Uri[]> filePathCallback,
            ValueCallback<Uri> uploadMsg);

    void fileChoosed(Uri uri);

    void setPullDownBehavior(PullDownTypeParams params);
}
