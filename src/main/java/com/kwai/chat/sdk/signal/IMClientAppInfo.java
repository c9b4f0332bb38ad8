/*
 * Describes the app to the IM signal link: IM app id, locale, names, channel, version, device id
 * and the link's log settings. Built with Builder; the app id can be set afterwards.
 */
package com.kwai.chat.sdk.signal;

/**
 * Fields are written only through Builder, except appId, which setAppId can change after build.
 */
public class IMClientAppInfo {
    private int appId;
    private String locale;
    private String appName;
    private String appPackageName;
    private String appReleaseChannel;
    private int appVersionCode;
    private String appVersionName;
    private String deviceId;
    private String linkLogFileDir;
    private boolean enableCrashTracing;
    private boolean enableLinkLog;

    /**
     * Changes the same instance the builder handed out, because build returns its one object
     * rather than a copy.
     */
    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }

    /**
     * Leaves out linkLogFileDir and enableLinkLog. Only appId has a getter, so within this class
     * toString is where the other fields are read.
     */
    @Override
    public String toString() {
        return "appId=" + appId + " locale=" + locale + " app=" + appName + "/" + appPackageName + " channel=" + appReleaseChannel
                + " version=" + appVersionName + "(" + appVersionCode + ") device=" + deviceId + " crashTracing=" + enableCrashTracing;
    }

    public static class Builder {
        /**
         * One instance per Builder: each setter writes straight into it and build returns that
         * same object. So a setter called after build changes the already built info, and two
         * build calls return one object.
         */
        private final IMClientAppInfo info = new IMClientAppInfo();

        public Builder setLocale(String locale) {
            info.locale = locale;
            return this;
        }

        public Builder setAppName(String appName) {
            info.appName = appName;
            return this;
        }

        public Builder setAppPackageName(String appPackageName) {
            info.appPackageName = appPackageName;
            return this;
        }

        public Builder setAppReleaseChannel(String channel) {
            info.appReleaseChannel = channel;
            return this;
        }

        public Builder setAppVersionCode(int versionCode) {
            info.appVersionCode = versionCode;
            return this;
        }

        public Builder setAppVersionName(String versionName) {
            info.appVersionName = versionName;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            info.deviceId = deviceId;
            return this;
        }

        public Builder setLinkLogFileDir(String dir) {
            info.linkLogFileDir = dir;
            return this;
        }

        public Builder setEnableCrashTracing(boolean enable) {
            info.enableCrashTracing = enable;
            return this;
        }

        public Builder setEnableLinkLog(boolean enable) {
            info.enableLinkLog = enable;
            return this;
        }

        /**
         * Nothing is checked: unset strings stay null, ints 0 and booleans false.
         */
        public IMClientAppInfo build() {
            return info;
        }
    }
}
