package com.dranodex.clsdk.plugin;

import android.app.Activity;
import android.app.Application;

import com.dranodex.clsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics plugin (the analytics service is not rebuilt): records and logs
 * every call it is handed.
 */
public class CLSingleData {
    private static final CLSingleData sInstance = new CLSingleData();

    public final List<String> records = new ArrayList<>();

    public static CLSingleData getInstance() {
        return sInstance;
    }

    private void record(String event) {
        records.add(event);
        LogUtil.i("data plugin: " + event);
    }

    public void initOnApp(Application application) {
        record("initOnApp:" + application.getClass().getSimpleName());
    }

    public void initOnActivity(Activity activity) {
        record("initOnActivity:" + activity.getClass().getSimpleName());
    }

    public void onResume(Activity activity) {
        record("onResume:" + activity.getClass().getSimpleName());
    }

    public void onPause(Activity activity) {
        record("onPause:" + activity.getClass().getSimpleName());
    }

    public void onStop(Activity activity) {
        record("onStop:" + activity.getClass().getSimpleName());
    }

    public void appDuration(Activity activity, long durationSec) {
        record("appDuration:" + durationSec);
    }

    public void onExit(Activity activity) {
        record("onExit:" + activity.getClass().getSimpleName());
    }
}
