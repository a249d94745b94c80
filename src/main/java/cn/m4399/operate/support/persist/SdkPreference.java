/*
 * Reads and writes string settings in one private SharedPreferences file shared across the sdk,
 * opened through the application context from AlContext.
 */
package cn.m4399.operate.support.persist;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.support.AlContext;

public class SdkPreference {
    private static final String NAME = "m4399_operate";

    private static SharedPreferences preferences() {
        return AlContext.appContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String get(String key, String def) {
        return preferences().getString(key, def);
    }

    public static void set(String key, String value) {
        // apply writes to disk in the background, while get sees the new value at once.
        preferences().edit().putString(key, value).apply();
    }
}
