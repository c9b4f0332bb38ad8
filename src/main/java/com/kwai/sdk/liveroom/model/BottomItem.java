/*
 * Describes one bottom-bar entry: a tag, a Class and a default string, all fixed at construction.
 * It also has an optional View that is attached later through setView. Only the view can change
 * after creation.
 */
package com.kwai.sdk.liveroom.model;

import android.view.View;

public class BottomItem {
    private String tag;
    private Class classType;
    private String defaultValue;
    /**
     * Stays null until setView is called, so getView callers must handle null.
     */
    private View view;

    public BottomItem(String tag, Class classType, String defaultValue) {
        this.tag = tag;
        this.classType = classType;
        this.defaultValue = defaultValue;
    }

    /**
     * Static factory that just calls the constructor, with no validation or caching.
     */
    public static BottomItem create(String tag, Class classType, String defaultValue) {
        return new BottomItem(tag, classType, defaultValue);
    }

    public String getTag() {
        return tag;
    }

    public Class getClassType() {
        return classType;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

}
