/*
 * Stand-in for the WeaponHI device-security SDK's entry (com.kuaishou.weapon.i.WeaponHI, native):
 * init keeps the app's parameters when they carry an app key and a secret key; setPS turns the
 * privacy switch (collection allowed) on or off. The device environment checks themselves are
 * native and not done here.
 */
package com.kuaishou.weapon.i;

import android.content.Context;
import android.text.TextUtils;

import com.kuaishou.weapon.IWeaponInitParams;

public class WeaponHI {

    private static IWeaponInitParams sParams;
    private static boolean sPrivacy;

    public static boolean init(Context context, IWeaponInitParams params, Object listener) {
        if (context == null || params == null || TextUtils.isEmpty(params.getAppKey())
                || TextUtils.isEmpty(params.getSecKey())) {
            return false;
        }
        sParams = params;
        sPrivacy = params.getPrivacySwitch();
        return true;
    }

    public static void setPS(boolean privacy) {
        sPrivacy = privacy;
    }
}
