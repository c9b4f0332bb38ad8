/*
 * Applies page-requested status bar settings to the host activity: a placeholder view above the
 * web content gets a background color, the system status bar gets light or dark icons, and the
 * window switches between full screen and normal layout. The web view's runtime state records the
 * chosen text color and position so later calls can read them back. While the recorded position is
 * "none", a text color is only remembered, not applied. defaultStatusBarUI applies it again when
 * the window leaves full screen.
 */
package com.kwai.yoda.manager;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.kwai.yoda.R;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.helper.StatusBarHelper;
import com.kwai.yoda.interfaces.StatusBarManager;
import com.kwai.yoda.model.LaunchModel;
import com.kwai.yoda.model.StatusBarParams;
import com.kwai.yoda.util.ColorUtil;
import com.kwai.yoda.util.ViewUtil;

/**
 * Default status bar manager.
 */
public class DefaultStatusBarManager implements StatusBarManager {
  protected Activity mActivity;
  protected YodaBaseWebView mWebView;

  private View mStatusSpaceView; // Status bar placeholder view

  public DefaultStatusBarManager(Activity activity, YodaBaseWebView webView) {
    mActivity = activity;
    // The activity layout must contain status_space; setPosition and setBackgroundColor use this
    // view without a null check.
    mStatusSpaceView = activity.findViewById(R.id.status_space);
    mWebView = webView;
  }

  /**
   * Applies status bar settings (placeholder background color, system status bar font color style and position).
   */
  @Override
  public void setStatusBar(StatusBarParams statusBarParams) {
    // Text color is handled before position, so the "none" check in setTextColor sees the position
    // stored by an earlier call, not the one in these params.
    setBackgroundColor(statusBarParams.mBackgroundColor);
    setTextColor(statusBarParams.mStatusBarColorType);
    setPosition(statusBarParams.mPosition);
  }

  private void setTextColor(String textColor) {
    // An empty color does nothing. While the stored position is "none", light or dark is saved in
    // the runtime state but the window is left alone.
    if (TextUtils.isEmpty(textColor)
        || (this.mWebView.getRunTimeState() != null
          && TextUtils.equals(this.mWebView.getRunTimeState().getStatusBarPosition(), "none"))) {
      if ("light".equals(textColor) || "dark".equals(textColor)) {
        if (this.mWebView.getRunTimeState() != null) {
          this.mWebView.getRunTimeState().setStatusBarTextColor(textColor);
        }
      }
    } else {
      switch (textColor) {
        case "dark":
          if (this.mWebView.getRunTimeState() != null) {
            this.mWebView.getRunTimeState().setStatusBarTextColor("dark");
          }
          // Passes true for "dark" and false for "light".
          ViewUtil.setStatusBarTextColor(mActivity, true);
          break;
        case "light":
          if (this.mWebView.getRunTimeState() != null) {
            this.mWebView.getRunTimeState().setStatusBarTextColor("light");
          }
          ViewUtil.setStatusBarTextColor(mActivity, false);
          break;
        case "default":
          if (mWebView.getLaunchModel() != null && !TextUtils.equals(
            "dark", "default")) {
            setTextColor("dark");
          }
          break;
      }
    }
  }

  /**
   * Set position:
   * if position is default：status bar showed, Set original color
   * if position is fixed：status bar displayed, overlay webView content
   * if position is none：status bar hidden, webView full screen
   */
  protected void setPosition(String position) {
    // An empty position leaves both the runtime state and the window untouched, and unknown values
    // are stored but change nothing.
    if (TextUtils.isEmpty(position)) {
      return;
    }
    if (this.mWebView.getRunTimeState() != null) {
      this.mWebView.getRunTimeState().setStatusBarPosition(position);
    }
    switch (position) {
      case "none":
        StatusBarHelper.statusBarFullScreenVisibility(mActivity.getWindow(), true);
        mStatusSpaceView.setVisibility(View.GONE);
        break;
      case "fixed":
        // Runs before the full-screen call below, so it sees the window flags left by an earlier
        // "none".
        defaultStatusBarUI();
        mStatusSpaceView.setVisibility(View.GONE);
        StatusBarHelper.statusBarFullScreenVisibility(mActivity.getWindow(), false);
        break;
      case "default":
        defaultStatusBarUI();
        mStatusSpaceView.setVisibility(View.VISIBLE);
        StatusBarHelper.statusBarFullScreenVisibility(mActivity.getWindow(), false);
        break;
    }
  }

  /**
   * Sets the placeholder area background color.
   */
  @Deprecated
  private void setBackgroundColor(String backgroundColor) {
    // Other strings are applied only if ColorUtil accepts them, so an unparseable value keeps the
    // previous color rather than reaching Color.parseColor, which throws on unknown strings.
    if (TextUtils.equals(backgroundColor, "default")) {
      mStatusSpaceView.setBackgroundColor(Color.parseColor(LaunchModel.DEFAULT_BG_COLOR));
    } else if (!TextUtils.isEmpty(backgroundColor) && ColorUtil.matchColorString(backgroundColor)) {
      mStatusSpaceView.setBackgroundColor(Color.parseColor(backgroundColor));
    }
  }

  protected void defaultStatusBarUI() {
    // Reset default setting
    if (mActivity.getWindow().getDecorView().getSystemUiVisibility() == View.SYSTEM_UI_FLAG_FULLSCREEN) {
      mActivity.getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      // Re-apply the remembered text color style
      if (mWebView.getRunTimeState() != null) {
        setTextColor(mWebView.getRunTimeState().getStatusBarTextColor());
      }
    }
  }
}
