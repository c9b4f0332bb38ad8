/*
 * Initialises a WeaponHI device-security component once per app, in the main process, and hands it
 * identity values through an IWeaponInitParams callback object. onAppCreate loads the two keys
 * from a properties file. weaponInit then picks a device id according to the privacy-agree state
 * and calls WeaponHI.init, and afterwards the instance registers itself as a task. The callback
 * reads the fields deviceId and privacySwitch each time it is asked, so a later change such as
 * onPrivacyAgree flipping the switch shows up in later reads. Device ids come either from DataUtil
 * or from a local generator, and are kept in the "all_in_sdk" shared preferences so they stay the
 * same across launches.
 */
package com.kwai.sdk.allin.weapon;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.kuaishou.weapon.IWeaponInitParams;
import com.kuaishou.weapon.i.WeaponHI;
import com.kwai.common.GlobalData;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class KweaponImpl extends TaskDespatchManager.Task implements IPlugin {
    private final String TAG = "KweaponImpl";
    private static String APP_KEY = "YOUR_APP_KEY";
    private static String SEC_KEY = "YOUR_SEC_KEY";
    /**
     * Filled by weaponInit before WeaponHI.init runs and returned by the callback's getDeviceId;
     * it is null until then.
     */
    private String deviceId = null;
    /**
     * Read by the callback's getPrivacySwitch; it becomes true either at init, when consent was
     * already given, or later in onPrivacyAgree.
     */
    boolean privacySwitch = false;

    /**
     * Cached for the whole process once getProperties has run, and never null after that.
     */
    private static Properties sProperties;
    private static final String KEY_DEVICE_ID = "ksAllin_Weapon_DeviceId";

    /**
     * The first slot is the hex suffix and the second is the marker that generateSoftDeviceId
     * always sets to "NA", giving ids such as "ANDROID_1000000000000000_NA".
     */
    private static final String SOFT_DID_FORMAT = "ANDROID_%1$s_%2$s";

    @Override
    public void onAppStartMainProcess() {
        super.onAppStartMainProcess();
        Flog.d(TAG, "onAppStartMainProcess start");
    }

    private void weaponInit() {
        // The id from DataUtil is tried only after consent; without consent the locally generated
        // id is used and the switch stays false.
        if (PermissionRemindManager.getInstance().getPrivacyAgreeState()) {
            privacySwitch = true;
            getWeaponDeviceId();
        } else {
            deviceId = getLocalDevice();
        }

        Flog.d(TAG, "weaponInit privacySwitch:" + privacySwitch);
        // The callback captures this instance, so getDeviceId and getPrivacySwitch return the
        // fields' values at the moment WeaponHI asks, not a copy taken here.
        WeaponHI.init(GlobalData.getContext(), new IWeaponInitParams() {
            @Override
            public String getAppKey() {
                return APP_KEY;
            }

            @Override
            public String getSecKey() {
                return SEC_KEY;
            }

            @Override
            public String getUserId() {
                // Reports the game id, switched to the parasitic game's id when one is active; see
                // getGameId.
                return getGameId();
            }

            @Override
            public String getChannel() {
                return DataUtil.getChannel();
            }

            @Override
            public String getDeviceId() {
                return deviceId;
            }

            @Override
            public String getProductName() {
                return DataUtil.getAppId();
            }

            @Override
            public String getOaid() {
                return DataUtil.getOaId();
            }

            @Override
            public boolean getPrivacySwitch() {
                return privacySwitch;
            }

            @Override
            public String getAndroidID() {
                // These fixed returns (null, 0 or an empty array) mean none of these items are
                // supplied from this class.
                return null;
            }

            @Override
            public int getPS() {
                return 0;
            }

            @Override
            public String getImei() {
                return null;
            }

            @Override
            public String[] getImeis() {
                return new String[0];
            }

            @Override
            public String getMacAddress() {
                return null;
            }

            @Override
            public List<String> getInstalledPackages() {
                return null;
            }

            @Override
            public Location getLocation() {
                return null;
            }

            @Override
            public String getHost() {
                return null;
            }
        }, null);
    }

    /**
     * Uses the client's game id unless MultiGame reports that a parasitic game is running, in
     * which case that game's id replaces it, even if it is null.
     */
    private static String getGameId() {
        String gameId = AllInSDKClient.getGameId();
        if (MultiGame.getInstance().isInParasiticGame()) {
            gameId = MultiGame.getInstance().getCurrentParasiticGameId();
        }
        return gameId;
    }

    @Override
    public void onPrivacyAgree() {
        super.onPrivacyAgree();
        Flog.d(TAG, "onPrivacyAgree start");
        // Both WeaponHI and the field are updated here, but deviceId is not recomputed, so an id
        // generated before consent stays in use.
        WeaponHI.setPS(true);
        privacySwitch = true;
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        Flog.d(TAG, "onLoginSuccess start");
    }

    @Override
    public void onLoginFail(int code, String message) {
        super.onLoginFail(code, message);
        Flog.d(TAG, "onLoginFail start");
    }

    @Override
    public void onAppCreate(Application application) {
        Flog.d(TAG, "onAppCreate start");
        // Secondary processes return before any setup, so neither WeaponHI init nor task
        // registration happens there.
        if (!AllInSdkUtil.isMainProcess(application)) {
            Log.d(TAG, "onAppCreate 只在主进程初始化.... ");
            return;
        }
        getProperties();
        // When the file is missing or all its values are blank, sProperties is empty and the
        // built-in keys stay; otherwise both keys are overwritten, with null for any key absent
        // from the file.
        if (null != sProperties && sProperties.size() > 0) {
            APP_KEY = sProperties.getProperty("kwai_weapon_app_key");
            SEC_KEY = sProperties.getProperty("kwai_weapon_sec_key");
        }

        weaponInit();
        TaskDespatchManager.registerTask(this);
    }

    @Override
    public void onInitWithActivity() {
        Flog.d(TAG, "onInitWithActivity start");
    }

    /**
     * Keeps DataUtil's id only when it is non-empty and starts with "ANDROID_"; an empty id, any
     * other prefix, or an exception from the lookup all fall back to getLocalDevice, so deviceId
     * is always assigned.
     */
    private void getWeaponDeviceId() {
        try {
            deviceId = DataUtil.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getLocalDevice();
                Flog.d(TAG, "weaponInit deviceId is null");
            } else if (!deviceId.startsWith("ANDROID_")) {
                deviceId = getLocalDevice();
                Flog.d(TAG, "weaponInit deviceId is no ANDROID_ start");
            }
        } catch (Throwable e) {
            Flog.d(TAG, "weaponInit ANDROID error:" + e.getMessage());
            deviceId = getLocalDevice();
        }
    }

    /**
     * Returns the stored id if there is one, otherwise a new one, and writes it back to
     * preferences; when the id was already stored, the same value is simply written again.
     */
    private String getLocalDevice() {
        String deviceId = generateSoftDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            saveSPValue(GlobalData.getContext(), KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    private static String generateSoftDeviceId() {
        // A stored id is returned as is, so once it has been saved, every launch gets the same id.
        String softDid = getSPValue(GlobalData.getContext(), KEY_DEVICE_ID);
        if (!TextUtils.isEmpty(softDid)) {
            return softDid;
        }
        //临时id生成
        String nd = "";
        // nd starts empty, so this branch always runs and the second format slot is always "NA".
        if (TextUtils.isEmpty(nd)) {
            nd = "NA";
        }
        try {
            // base is 2^60, and adding a random value in [0, Long.MAX_VALUE - 2^60) gives a
            // postfix in [2^60, Long.MAX_VALUE), whose hex form always has 16 digits starting with
            // 1 to 7; for example, a random value of 0 gives "ANDROID_1000000000000000_NA".
            long base = (long)(Math.pow(2, 60));
            long range = Long.MAX_VALUE - base;
            long postfix = randomLong(range) + base;
            return String.format(SOFT_DID_FORMAT, Long.toHexString(postfix), nd);
        } catch (Throwable e) {
            // If random generation or formatting throws, the current time in hex, prefixed with
            // "NA", takes the place of the random part.
            return String.format(SOFT_DID_FORMAT, "NA" + Long.toHexString(System.currentTimeMillis()), nd);
        }
    }

    /**
     * Returns a value in [0, max); API 21 and up use ThreadLocalRandom, while older versions scale
     * Random.nextDouble by max - 1, which also stays below max.
     */
    private static long randomLong(final long max) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ThreadLocalRandom.current().nextLong(max);
        } else {
            return (long) (new Random().nextDouble() * (max - 1));
        }
    }

    private static void saveSPValue(final Context context, final String key, final String value) {
        // apply writes asynchronously, so this returns before the value reaches disk.
        context.getSharedPreferences("all_in_sdk", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    private static String getSPValue(final Context context, final String key) {
        return context.getSharedPreferences("all_in_sdk", Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Loads the config file once and removes entries whose value is an empty string, so a blank
     * key reads as absent; it always returns a non-null object, which is empty if the file could
     * not be read.
     */
    public static Properties getProperties() {
        if (sProperties == null) {
            sProperties = AllInSdkUtil.getProperties(GlobalData.getContext(), "ks_weapon_config.properties");
            if (sProperties != null) {
                for (Iterator<Map.Entry<Object, Object>> iterator = sProperties.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<Object, Object> entry = iterator.next();
                    if (entry.getValue() instanceof String && TextUtils.isEmpty((String) entry.getValue())) {
                        iterator.remove();
                        Flog.d("properties", entry.getKey() + "=" + entry.getValue());
                    }
                }
            }
        }
        if (sProperties == null) {
            sProperties = new Properties();
        }
        return sProperties;
    }

    @Override
    public boolean isRuning() {
        return false;
    }
}
