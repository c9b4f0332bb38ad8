/*
 * Stand-in for the WeaponHI device-security SDK's init parameters (com.kuaishou.weapon): the
 * values the app hands the SDK, asked for when it needs them.
 */
package com.kuaishou.weapon;

import android.location.Location;

import java.util.List;

public interface IWeaponInitParams {
    String getAppKey();

    String getSecKey();

    String getUserId();

    String getChannel();

    String getDeviceId();

    String getProductName();

    String getOaid();

    boolean getPrivacySwitch();

    String getAndroidID();

    int getPS();

    String getImei();

    String[] getImeis();

    String getMacAddress();

    List<String> getInstalledPackages();

    Location getLocation();

    String getHost();
}
