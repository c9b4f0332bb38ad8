/*
 * Drives the native title bar above a web page from page-supplied parameters: title text, buttons
 * keyed by position, visibility, colors, and whether the web content sits below or under the bar.
 * The constructor looks up the views once: title bar and bottom line from the given layout, and
 * the refresh layout from the web view's root. setTopBarStyle is the combined entry: it moves the
 * web content, then sets title bar visibility and colors, then hands the same params to the status
 * bar. A button tap goes both to the page action handler and, as a "top-bar-button-click" event,
 * to the web view's listeners.
 */
package com.kwai.yoda.manager;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.middleware.azeroth.utils.TextUtils;
import com.kwai.yoda.PageActionCallerKt;
import com.kwai.yoda.R;
import com.kwai.yoda.TitleBarCallerKt;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.event.WebViewEventCommunication;
import com.kwai.yoda.interfaces.TitleBarManager;
import com.kwai.yoda.model.ButtonParams;
import com.kwai.yoda.model.LaunchModel;
import com.kwai.yoda.model.PageStyleParams;
import com.kwai.yoda.model.TitleButtonClickParams;
import com.kwai.yoda.util.ColorUtil;
import com.kwai.yoda.util.DebugUtil;
import com.kwai.yoda.util.GsonUtil;
import com.kwai.yoda.util.YodaLogUtil;
import com.kwai.yoda.view.YodaTitleBar;
import com.kwai.yoda.view.YodaWebTitleBar;

import java.util.Locale;

/**
 * TitleBar manager class.
 *
 */
public class DefaultTitleBarManager implements TitleBarManager {

  private View mTitleLayout;  // External Layout
  private YodaTitleBar mTitleBar;
  private View mBorderBottomLine;
  /**
   * Its layout params are cast to RelativeLayout.LayoutParams by the position methods, so its
   * parent must be a RelativeLayout.
   */
  private final SwipeRefreshLayout mRefreshLayout;
  private static final String HTTPS = "https";
  private static final String HTTP = "http";

  /**
   * The comparison is case-sensitive, and a null scheme gives false.
   */
  private static boolean networkScheme(final String scheme) {
    return "https".equals(scheme) || "http".equals(scheme);
  }

  private YodaBaseWebView mWebView;

  public DefaultTitleBarManager(View view, YodaBaseWebView webView) {
    mTitleLayout = view;
    mTitleBar = mTitleLayout.findViewById(R.id.title_bar);
    mBorderBottomLine = mTitleLayout.findViewById(R.id.border_bottom_line);
    // Found through the web view's root view, so the web view must already sit in the hierarchy
    // that holds yoda_refresh_layout.
    mRefreshLayout = webView.getRootView().findViewById(R.id.yoda_refresh_layout);
    mWebView = webView;
  }

  @Override
  public View getTitleLayout() {
    return mTitleLayout;
  }

  @Override
  public void setTitle(ButtonParams param) {
    if (mTitleBar == null) {
      YodaLogUtil.e(this.getClass().getSimpleName(), "");
    }
    // The center title view is created once and tagged with the CENTER id, so later calls find it
    // here and update it in place.
    TextView view = mTitleBar.findViewById(ButtonParams.PositionId.CENTER.mPositionId);
    if (view == null) {
      view = createBuilder(mTitleBar.getContext()).buildTitleTextView();
      updateTitle(view, param);

      view.setId(ButtonParams.PositionId.CENTER.mPositionId);
      mTitleBar.setPageTitle(view);
    } else {
      updateTitle(view, param);
    }
  }

  protected void updateTitle(TextView textView, ButtonParams params) {
    // An empty title keeps the current text. "default" takes the launch model's title color, and
    // an unmatched color string leaves the color unchanged.
    if (!TextUtils.isEmpty(params.mTitle)) {
      textView.setText(params.mTitle);
    }
    if (!TextUtils.isEmpty(params.mTextColor)) {
      if (TextUtils.equals(params.mTextColor, "default")) {
        if (ColorUtil.matchColorString(mWebView.getLaunchModel().getTitleColor())) {
          textView.setTextColor(Color.parseColor(mWebView.getLaunchModel().getTitleColor()));
        }
        // Returning here keeps the literal "default" from being treated as a color string.
        return;
      }
      if (ColorUtil.matchColorString(params.mTextColor)) {
        textView.setTextColor(Color.parseColor(params.mTextColor));
      }
    }
  }

  /**
   * Use {@link ButtonParams.PositionId } Add TitleButton, Titlebutton is attached to TitleBar.
   * All TitleButtons are inherited from view. The view is associated with {@link ButtonParams}.
   */
  @Override
  public void addTitleButton(final ButtonParams params) {
    // If building fails, the exception is caught before the button is added. Runtime exceptions
    // also go to DebugUtil.fail, while others are only logged.
    try {
      // Build the button view for the requested view type
      View view = buildIconView(params);

      // buildIconView returns null for unknown view types, and iconClickEvent then returns at
      // once.
      mTitleBar.addTitleButton(params.mButtonId, view);
      // Icon provides click events
      iconClickEvent(view, params);
    } catch (RuntimeException e) {
      DebugUtil.fail(e);
    } catch (Exception e) {
      YodaLogUtil.e("DefaultTitleBarManager", e.getMessage());
    }
  }

  @Override
  public void removeTitleButton(ButtonParams params) {
    // The button is found by its position id, so each position holds one button.
    mTitleBar.removeTitleButton(mTitleBar.findViewById(params.mButtonId.mPositionId));
  }

  // The Icon Button provides a click event that reports the tapped button's parameters.
  private void iconClickEvent(View view, final ButtonParams buttonParams) {
    if (view == null) {
      return;
    }
    // A button without a role gets no listener, and any earlier listener is cleared.
    if (android.text.TextUtils.isEmpty(buttonParams.mRole)) {
      view.setOnClickListener(null);
      return;
    }

    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each tap toggles the selected state, so the view can show its selected look.
        v.setSelected(!v.isSelected());

        PageActionCallerKt.titleBarClicked(mWebView, buttonParams);

        //Send notification
        TitleButtonClickParams params = new TitleButtonClickParams();
        params.mId = buttonParams.mButtonId.mValue;
        params.mViewType = buttonParams.mViewType;
        params.mRole = buttonParams.mRole;
        // The event reports "none" as behavior when the button has no page action.
        params.mBehavior = TextUtils.defaultIfEmpty(buttonParams.mPageAction, "none");
        WebViewEventCommunication.getInstance().dispatchEventListener(mWebView,
          "top-bar-button-click", GsonUtil.toJson(params));
      }
    });
  }

  /**
   * Build the title button and configure the image or text Icon button.
   */
  protected View buildIconView(ButtonParams params) throws Exception {
    // A null view type throws NullPointerException from the string switch, and addTitleButton
    // catches it.
    switch (params.mViewType) {
      case "textView":
        YodaWebTitleBar.Builder builder = createBuilder(mTitleBar.getContext()).setText(params.mText);
        try {
          // A missing text color keeps the builder's default color; an unparseable one is
          // reported and the builder keeps its own default color too.
          if (!TextUtils.isEmpty(params.mTextColor)) {
            builder.setTitleTextColor(Color.parseColor(params.mTextColor));
          }
        } catch (IllegalArgumentException e) {
          DebugUtil.fail(e);
          YodaLogUtil.e("DefaultTitleBarManager", e.getMessage());
        }
        return builder.buildTextView();
      case "imageView":
        // An http or https image is loaded from the URL. Any other string is read as the name of
        // an Icon constant.
        String scheme = Uri.parse(params.mImage).getScheme();
        if (networkScheme(scheme)) {
          builder = createBuilder(mTitleBar.getContext());
          return builder.setImageNormalUrl(params.mImage).setImageSelectedUrl(params.mImage).buildCustomImageView();
        }
        builder = createBuilder(mTitleBar.getContext());
        try {
          // Upper-casing with Locale.US keeps the result independent of the device locale. A name
          // with no matching constant leaves the image unset.
          ButtonParams.Icon icon = ButtonParams.Icon.valueOf(params.mImage.toUpperCase(Locale.US));
          builder.setImageResourceId(icon.mIconId);
        } catch (IllegalArgumentException e) {
          DebugUtil.fail(e);
          YodaLogUtil.e("DefaultTitleBarManager", e.getMessage());
        }
        return builder.buildImageView();
      default:
        return null;
    }
  }

  /**
   * Factory hook, so subclasses can supply their own builder.
   */
  protected YodaWebTitleBar.Builder createBuilder(Context context) {
    return new YodaWebTitleBar.Builder(context);
  }

  /**
   * Sets the visibility, background color and bottom border color for TitleBar
   */
  @Override
  public void setTitleBar(PageStyleParams pageStyleParams) {
    // Sets visibility first, then background, then the bottom border.
    setTitleBarPosition(pageStyleParams.mPosition);
    setTitleBarBackground(pageStyleParams.mBackgroundColor);
    setTitleBorderBottomLineColor(pageStyleParams.mBorderBottomColor);
  }

  @Override
  public void setTopBarStyle(PageStyleParams pageStyleParams) {
    // The web content is moved first, then the title bar is styled, then the same params go to the
    // status bar.
    setTopBarPosition(pageStyleParams.mPosition);
    setTitleBar(pageStyleParams);
    TitleBarCallerKt.setStatusBar(mWebView, pageStyleParams);
  }

  protected void setTitleBarPosition(String position) {
    if (TextUtils.isEmpty(position)) return;
    // Only "default" shows the title layout. "fixed" and "none" hide it, and unknown values leave
    // it as is.
    switch (position) {
      case "default":
        mTitleLayout.setVisibility(View.VISIBLE);
        break;
      case "fixed": // Just set setting the topbar is gone
      case "none":
        mTitleLayout.setVisibility(View.GONE);
    }
  }

  public void setTopBarPosition(String position) {
    if (TextUtils.isEmpty(position)) {
      return;
    }
    // "none" and unknown values leave the web content where it is.
    switch (position) {
      case "default":
        resetWebPosition();
        break;
      case "fixed":
        moveUpWebPosition();
        break;
      case "none":
        break;
    }
  }

  private void resetWebPosition() {
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRefreshLayout.getLayoutParams();
    // A zero top margin puts the content back at the layout's top edge and undoes an earlier
    // "fixed" shift.
    layoutParams.topMargin = 0;
    mRefreshLayout.setLayoutParams(layoutParams);
  }

  private void moveUpWebPosition() {
    final RelativeLayout.LayoutParams fixedParams = (RelativeLayout.LayoutParams) mRefreshLayout.getLayoutParams();
    // Posted so the title layout has been measured. For example, a 48px bar gives topMargin -48,
    // which pulls the content up beneath the bar. A margin already set is kept, so repeated
    // "fixed" calls do not add up.
    mTitleLayout.post(new Runnable() {
      @Override
      public void run() {
        // Shift up by the title height only while no top margin is set yet
        if (fixedParams.topMargin == 0) {
          fixedParams.topMargin = -mTitleLayout.getMeasuredHeight();
        }
        mRefreshLayout.setLayoutParams(fixedParams);
      }
    });
  }

  private void setTitleBarBackground(String backgroundColor) {
    if (TextUtils.isEmpty(backgroundColor)) {
      return;
    }
    // "default" takes LaunchModel.DEFAULT_BG_COLOR. Any other value is applied only if ColorUtil
    // accepts it, so an unparseable one keeps the previous color.
    if (TextUtils.equals(backgroundColor, "default")) {
      mTitleBar.setBackgroundColor(Color.parseColor(LaunchModel.DEFAULT_BG_COLOR));
    } else if (ColorUtil.matchColorString(backgroundColor)) {
      mTitleBar.setBackgroundColor(Color.parseColor(backgroundColor));
    }
  }

  private void setTitleBorderBottomLineColor(String borderBottomColor) {
    if (TextUtils.isEmpty(borderBottomColor)) {
      return;
    }
    // "transparent" and "default" both hide the line. Any other value shows it, and an unmatched
    // color string keeps the previous line color.
    if (TextUtils.equals(borderBottomColor, "transparent")
      || TextUtils.equals(borderBottomColor, "default")) {
      mBorderBottomLine.setVisibility(View.GONE);
    } else {
      mBorderBottomLine.setVisibility(View.VISIBLE);
      if (ColorUtil.matchColorString(borderBottomColor)) {
        mBorderBottomLine.setBackgroundColor(Color.parseColor(borderBottomColor));
      }
    }
  }
}
