/*
 * Creates and holds the SDK's modules (plugins). The modules of this app are listed by class name
 * with their ids (4 live, 5 voice room, 6 watch live, 11 device security, 12/13 recording); those
 * present in the app are created once by createPlugins (AllInApplication.onCreate).
 * getPluginInstance(Class) gives the one shared instance of a class (creating it on first use, or
 * the created plugin that implements an interface), getPlugin(id) the module with that id or null.
 */
package com.kwai.common.plugins;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.plugins.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginsManager {

    private static final String TAG = "PluginsManager";
    public static final int PLUGIN_LIVE = 4;
    public static final int PLUGIN_VOIP = 5;
    public static final int PLUGIN_WATCH_LIVE = 6;
    public static final int PLUGIN_WEAPON = 11;
    public static final int PLUGIN_SCREEN_RECORD = 12;
    public static final int PLUGIN_VIDEO_RECORD = 13;

    /** Module id to class name, in creation order. */
    private static final Map<Integer, String> PLUGINS = new LinkedHashMap<>();

    static {
        PLUGINS.put(PLUGIN_WEAPON, "com.kwai.sdk.allin.weapon.KweaponImpl");
        PLUGINS.put(PLUGIN_LIVE, "com.kwai.opensdk.live.GameLiveApi");
        PLUGINS.put(PLUGIN_WATCH_LIVE, "com.kwai.sdk.liveroom.LiveRoomImpl");
        PLUGINS.put(PLUGIN_VOIP, "com.kwai.opensdk.voip.VoipClient");
        PLUGINS.put(PLUGIN_SCREEN_RECORD, "com.kwai.opensdk.share.sysrecord.SystemVideoRecord");
        PLUGINS.put(PLUGIN_VIDEO_RECORD, "com.kwai.opensdk.sdk.basevideorecord.BaseVideoRecord");
    }

    private static final PluginsManager INSTANCE = new PluginsManager();

    private final Map<Class<?>, Object> mInstances = new LinkedHashMap<>();
    private final Map<Integer, IPlugin> mPlugins = new LinkedHashMap<>();

    public static PluginsManager getInstance() {
        return INSTANCE;
    }

    private PluginsManager() {
    }

    /** Creates every listed module whose class is in the app; returns the modules created now. */
    public synchronized List<IPlugin> createPlugins() {
        List<IPlugin> created = new ArrayList<>();
        for (Map.Entry<Integer, String> e : PLUGINS.entrySet()) {
            if (mPlugins.containsKey(e.getKey())) {
                continue;
            }
            Class<?> type;
            try {
                type = Class.forName(e.getValue());
            } catch (ClassNotFoundException ex) {
                Flog.d(TAG, "not in this app: " + e.getValue());
                continue;
            }
            Object plugin = getPluginInstance(type);
            if (plugin instanceof IPlugin) {
                mPlugins.put(e.getKey(), (IPlugin) plugin);
                created.add((IPlugin) plugin);
            }
        }
        return created;
    }

    public synchronized List<IPlugin> getPlugins() {
        return new ArrayList<>(mPlugins.values());
    }

    public synchronized IPlugin getPlugin(int id) {
        return mPlugins.get(id);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getPluginInstance(Class<T> type) {
        Object instance = mInstances.get(type);
        if (instance != null) {
            return (T) instance;
        }
        if (type.isInterface()) {
            for (Object o : mInstances.values()) {
                if (type.isInstance(o)) {
                    return (T) o;
                }
            }
            return null;
        }
        try {
            instance = type.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Flog.e(TAG, "cannot create " + type.getName() + ": " + e);
            return null;
        }
        mInstances.put(type, instance);
        return (T) instance;
    }
}
