/*
 * Holds bridge settings: debug level, device name, a supplier for the config request interval,
 * navigation button drawable ids and the Application. The nested Builder fills in defaults when it
 * is constructed, and build copies them into a new instance. The class exposes only getters, so a
 * built config does not change afterwards. YodaBridge.init stores it and reads mDebugLevel
 * directly for aboveDebugLevel, while Yoda.requestConfig uses the interval to throttle config
 * requests.
 */
package com.kwai.yoda;

import android.app.Application;

import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.yoda.bridge.R;
import com.kwai.yoda.util.Supplier;

public class BridgeInitConfig {

  // Bridge层Debug日志等级
  protected int mDebugLevel;

  // 设备名称
  protected String mDeviceName;

  // Supplier
  protected Supplier<Long> mRequestConfigTimeIntervalSupplier;

  // 分享按钮Icon
  private int mShareButtonDrawable;

  // 返回按钮Icon
  private int mBackButtonDrawable;

  // 关闭按钮Icon
  private int mCloseButtonDrawable;

  // 自定义按钮Icon
  private int mCustomButtonDrawable;

  // Application
  private Application mApplication;

  /**
   * Leaves every field at 0 or null, so the drawables are 0 and the debug level is NONE (0) rather
   * than the Builder defaults.
   */
  protected BridgeInitConfig() {

  }

  protected BridgeInitConfig(Builder builder) {

    // A null builder gives the same all-default state as the no-argument constructor.
    if (builder == null) {
      return;
    }

    mApplication = builder.mApplication;
    mDebugLevel = builder.mLevel;
    mDeviceName = builder.mDeviceName;
    mRequestConfigTimeIntervalSupplier = builder.mRequestConfigTimeIntervalSupplier;
    mShareButtonDrawable = builder.mShareButtonDrawable;
    mBackButtonDrawable = builder.mBackButtonDrawable;
    mCloseButtonDrawable = builder.mCloseButtonDrawable;
    mCustomButtonDrawable = builder.mCustomButtonDrawable;
  }

  public int getDebugLevel() {

    return mDebugLevel;
  }

  public String getDeviceName() {

    return mDeviceName;
  }

  /**
   * The supplier is asked on every call, and twice when non-null, so the value can change between
   * calls. A missing supplier or a null result gives 0, which lets any positive elapsed time pass
   * the throttle in Yoda.requestConfig.
   */
  public long getRequestConfigTimeInterval() {
    if (mRequestConfigTimeIntervalSupplier != null && mRequestConfigTimeIntervalSupplier.get() != null) {
      return mRequestConfigTimeIntervalSupplier.get();
    }
    return 0;
  }

  public Application getApplication() {

    return mApplication;
  }

  public int getShareButtonDrawable() {

    return mShareButtonDrawable;
  }

  public int getBackButtonDrawable() {

    return mBackButtonDrawable;
  }

  public int getCloseButtonDrawable() {

    return mCloseButtonDrawable;
  }

  public int getCustomButtonDrawable() {

    return mCustomButtonDrawable;
  }

  public static class Builder {

    protected String mDeviceName;

    /**
     * Evaluated each time a Builder is constructed: DEBUG (2) if Azeroth's common params report
     * debug mode, else NONE (0). Even DEBUG leaves YodaBridge.aboveDebugLevel false, because that
     * check needs a level above 2.
     */
    protected int mLevel = Azeroth.get().getCommonParams().isDebugMode() ? YodaBridge.DebugLevel.DEBUG : YodaBridge.DebugLevel.NONE;

    protected Application mApplication;

    protected Supplier<Long> mRequestConfigTimeIntervalSupplier;

    protected int mShareButtonDrawable = R.drawable.nav_btn_share_button;

    protected int mBackButtonDrawable = R.drawable.nav_btn_back_button;

    protected int mCloseButtonDrawable = R.drawable.nav_btn_close_black;

    /**
     * The custom button defaults to the same drawable as the back button.
     */
    protected int mCustomButtonDrawable = R.drawable.nav_btn_back_button;

    public Builder(Application application) {
      mApplication = application;
    }

    /**
     * @param level see {@link YodaBridge.DebugLevel}
     *              {@link YodaBridge.DebugLevel#NONE}
     *              {@link YodaBridge.DebugLevel#VERBOSE}
     *              {@link YodaBridge.DebugLevel#DEBUG}
     *              {@link YodaBridge.DebugLevel#INFO}
     *              default to {@link YodaBridge.DebugLevel#DEBUG} in debug mode,
     *              otherwise {@link YodaBridge.DebugLevel#NONE}
     * @return Builder
     */
    public Builder setDebugLevel(int level) {

      mLevel = level;
      return this;
    }

    /**
     * @param shareButtonDrawable drawable id of share button
     * @return Builder
     */
    public Builder setShareButtonDrawable(int shareButtonDrawable) {

      mShareButtonDrawable = shareButtonDrawable;
      return this;
    }

    /**
     * @param backButtonDrawable drawable id of back button
     *                           <p>
     *                           default using R.drawable.nav_btn_back_button
     * @return Builder
     */
    public Builder setBackButtonDrawable(int backButtonDrawable) {

      mBackButtonDrawable = backButtonDrawable;
      return this;
    }

    /**
     * @param closeButtonDrawable drawable id of close button
     * @return Builder
     */
    public Builder setCloseButtonDrawable(int closeButtonDrawable) {

      mCloseButtonDrawable = closeButtonDrawable;
      return this;
    }

    /**
     * @param customButtonDrawable drawable id of custom button
     * @return Builder
     */
    public Builder setCustomButtonDrawable(int customButtonDrawable) {

      mCustomButtonDrawable = customButtonDrawable;
      return this;
    }

    /**
     * 设置设备名
     *
     * @param deviceName the device name
     * @return Builder
     */
    public Builder setDeviceName(String deviceName) {

      mDeviceName = deviceName;
      return this;
    }

    /**
     * 设置火星配置接口请求时间间隔
     *
     * @param supplier the supplier interval
     * @return Builder
     */
    public Builder setRequestConfigTimeInterval(Supplier<Long> supplier) {

      mRequestConfigTimeIntervalSupplier = supplier;
      return this;
    }

    /**
     * 构建 BridgeInitConfig 对象
     *
     * @return the BridgeInitConfig
     */
    public BridgeInitConfig build() {

      // Copies the Builder's current values; setters called on the same Builder afterwards do not
      // affect configs already built.
      return new BridgeInitConfig(this);
    }
  }

}
