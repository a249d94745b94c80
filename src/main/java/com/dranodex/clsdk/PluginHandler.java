/*
 * Loads key-value parameters from a properties file in the app's assets into one shared Properties
 * object, which callers read through getParams.
 */
package com.dranodex.clsdk;

import android.content.Context;

import com.dranodex.clsdk.utils.LogUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;

/**
 * 插件配置：assets/cl_single_params_config.properties
 */
public class PluginHandler {
    private static final String CONFIG_FILE = "cl_single_params_config.properties";
    private static final PluginHandler sInstance = new PluginHandler();

    private final Properties mParams = new Properties();

    public static PluginHandler getInstance() {
        return sInstance;
    }

    public void initConfig(Context context) {
        // Cleared first so a reload drops old keys; if the file is missing or unreadable the
        // parameters stay empty and only an error is logged.
        mParams.clear();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            mParams.load(new InputStreamReader(in, "UTF-8"));
            LogUtil.i("load " + CONFIG_FILE + " : " + mParams.keySet());
        } catch (Exception e) {
            LogUtil.e("load " + CONFIG_FILE + " failed: " + e.getMessage());
        }
    }

    public Map<Object, Object> getParams() {
        // Returns the live object, not a copy, so a later initConfig changes what earlier callers
        // hold.
        return mParams;
    }
}
