/*
 * Finds a drawable's resource id by name in the app's own package at run time.
 */
package com.dranodex.clsdk.utils;

import android.content.Context;

public class ResourceUtil {

    /**
     * 按名字查找drawable，没有时返回0
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
