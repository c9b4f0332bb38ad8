/*
 * Holds the client's runtime tuning for power saving and fake-connection checks: an on/off flag
 * and an interval in milliseconds for each. The interval setters keep a floor, one minute for
 * power save and ten seconds for the fake-connection check, and silently keep the current value
 * when given less. Setters return this so calls can be chained.
 */
package com.kwai.chat.kwailink.base;

public final class RuntimeConfig {

    // ----- Power Save ------
    private static final int POWERSAVE_TIMESPAN = 3 * 60 * 1000;
    private boolean enablePowerSave;
    /**
     * Starts at the three-minute default so a rejected constructor argument leaves this value in
     * place.
     */
    private int powersaveTimespanMillis = POWERSAVE_TIMESPAN;

    // ------- 假连接检测相关 -------
    private static final int CHECK_FAKE_CONNECTION_TIMESPAN = 60000;
    private boolean enableCheckFakeConnection = false;
    private int checkFakeConnectionTimespanMillis = CHECK_FAKE_CONNECTION_TIMESPAN;

    public RuntimeConfig(boolean enablePowerSave) {
        this(enablePowerSave, POWERSAVE_TIMESPAN, false, CHECK_FAKE_CONNECTION_TIMESPAN);
    }

    public RuntimeConfig(boolean enablePowerSave, int powersaveTimespanMillis) {
        this(enablePowerSave, powersaveTimespanMillis, false, CHECK_FAKE_CONNECTION_TIMESPAN);
    }

    /**
     * Intervals go through the setters rather than direct assignment so the minimums apply here
     * too; for example, passing 30000 for power save leaves it at 180000.
     */
    public RuntimeConfig(boolean enablePowerSave, int powersaveTimespanMillis, boolean enableCheckFakeConnection, int checkFakeConnectionTimespanMillis) {
        this.enablePowerSave = enablePowerSave;
        setPowersaveTimespanMillis(powersaveTimespanMillis);
        this.enableCheckFakeConnection = enableCheckFakeConnection;
        setCheckFakeConnectionTimespanMillis(checkFakeConnectionTimespanMillis);
    }


    public boolean isEnablePowerSave() {
        return enablePowerSave;
    }

    public RuntimeConfig setEnablePowerSave(boolean enablePowerSave) {
        this.enablePowerSave = enablePowerSave;
        return this;
    }

    public int getPowersaveTimespanMillis() {
        return powersaveTimespanMillis;
    }

    /**
     * Values under 60000 are ignored without error, so callers cannot tell a rejected value from
     * an accepted one except by reading it back.
     */
    public RuntimeConfig setPowersaveTimespanMillis(int powersaveTimespanMillis) {
        if (powersaveTimespanMillis >= (1 * 60 * 1000)) {
            this.powersaveTimespanMillis = powersaveTimespanMillis;
        }
        return this;
    }

    public boolean isEnableCheckFakeConnection() {
        return enableCheckFakeConnection;
    }

    public RuntimeConfig setEnableCheckFakeConnection(boolean enableCheckFakeConnection) {
        this.enableCheckFakeConnection = enableCheckFakeConnection;
        return this;
    }

    public int getCheckFakeConnectionTimespanMillis() {
        return checkFakeConnectionTimespanMillis;
    }

    /**
     * Same pattern with a 10000 floor: passing 5000 keeps the previous value, 60000 by default.
     */
    public RuntimeConfig setCheckFakeConnectionTimespanMillis(int checkFakeConnectionTimespanMillis) {
        if (checkFakeConnectionTimespanMillis >= (10 * 1000)) {
            this.checkFakeConnectionTimespanMillis = checkFakeConnectionTimespanMillis;
        }
        return this;
    }
}
