package com.tapsdk.antiaddictionui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.antiaddiction.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the v3 real-name SDK (the sign-in service is not rebuilt). startup answers the
 * registered callback on the main thread with 500, "the player may play"; a test may hand the
 * registered callback another code itself.
 */
public class AntiAddictionUIKit {
    public static Config config;
    public static AntiAddictionUICallback callback;
    public static final List<String> startups = new ArrayList<>();

    public static void init(Activity activity, Config config, AntiAddictionUICallback callback) {
        AntiAddictionUIKit.config = config;
        AntiAddictionUIKit.callback = callback;
    }

    public static void startup(Activity activity, String userId, boolean isTapUser) {
        startups.add(userId);
        if (callback == null || config == null || config.clientId == null) {
            return;
        }
        final AntiAddictionUICallback answer = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer.onCallback(500, new HashMap<String, Object>());
            }
        });
    }
}
