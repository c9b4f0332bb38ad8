/*
 * Resource ids looked up by name in the game's package, so SDK code works without a generated R:
 * getString, getLayout, getId, getDrawable, getStyle return ids (0 when missing), getStringFromID
 * returns the text of a string resource.
 */
package com.kwai.common.utils;

import android.content.Context;

public class ResUtil {

    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    /** The text of the named string resource, or the name itself when there is none. */
    public static String getStringFromID(Context context, String name) {
        int id = getString(context, name);
        return id == 0 ? name : context.getString(id);
    }
}
