/*
 * Resources of the game's package found by name (layouts, view ids, strings), for SDK views that
 * ship without a generated R.
 */
package com.kwai.common.internal.manager;

import android.content.Context;

import com.kwai.common.utils.ResUtil;

public class ResourceManager {

    public static int findLayoutByName(Context context, String name) {
        return ResUtil.getLayout(context, name);
    }

    public static int findIdByName(Context context, String name) {
        return ResUtil.getId(context, name);
    }

    /** The text of the named string, or the name itself when the game has no such string. */
    public static String getString(Context context, String name) {
        return ResUtil.getStringFromID(context, name);
    }
}
