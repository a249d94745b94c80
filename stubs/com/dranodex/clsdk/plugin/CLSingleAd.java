package com.dranodex.clsdk.plugin;

import android.app.Activity;

import com.dranodex.clsdk.CLSingleSdk;
import com.dranodex.clsdk.listener.CLInitListener;
import com.dranodex.clsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad plugin (the ad service is not rebuilt): records and logs each start, and
 * tells the game's CLInitListener that init has reached the ads step.
 */
public class CLSingleAd {
    private static final CLSingleAd sInstance = new CLSingleAd();

    public final List<String> records = new ArrayList<>();

    public static CLSingleAd getInstance() {
        return sInstance;
    }

    public void initAfterRealName(Activity activity) {
        records.add("initAfterRealName:" + activity.getClass().getSimpleName());
        LogUtil.i("ad plugin: init after real name on " + activity);

        CLInitListener listener = CLSingleSdk.getInstance().getInitListener();
        if (listener != null) {
            listener.onInitFinished();
        }
    }
}
