/*
 * Each getInstance call opens the named private preferences through the context from AppInfoUtils,
 * so AppInfoUtils must already be initialised. Nothing is cached here.
 */
package com.fenvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的简单封装，一个name对应一张表。
 */
public class SPUtils {

    private final SharedPreferences sp;

    private SPUtils(String name) {
        sp = AppInfoUtils.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    /**
     * 没有该key时返回空字符串
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, and reads of the same name see the new value at
        // once.
        sp.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
