/*
 * Reads values from the application's manifest meta-data.
 */
package com.dranodex.clsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestUtil {

    /**
     * 读取application下的meta-data，没有时返回def
     */
    public static String getString(Context context, String name, String def) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(name) != null) {
                // Any value type is turned into text: an integer 5 gives "5" and a boolean true
                // gives "true"; a key without a value falls back to def.
                return String.valueOf(info.metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged and answered with def.
            LogUtil.e("read meta-data " + name + " failed: " + e.getMessage());
        }
        return def;
    }
}
