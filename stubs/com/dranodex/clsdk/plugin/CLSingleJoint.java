package com.dranodex.clsdk.plugin;

import android.app.Activity;

import com.dranodex.clsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the joint-operation plugin (the joint-operation service is not rebuilt): records
 * and logs each init.
 */
public class CLSingleJoint {
    private static final CLSingleJoint sInstance = new CLSingleJoint();

    public final List<String> records = new ArrayList<>();

    public static CLSingleJoint getInstance() {
        return sInstance;
    }

    public void init(Activity activity) {
        records.add("init:" + activity.getClass().getSimpleName());
        LogUtil.i("joint plugin: init on " + activity);
    }
}
