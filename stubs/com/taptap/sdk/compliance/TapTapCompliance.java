package com.taptap.sdk.compliance;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.core.TapTapSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the v4 compliance SDK (the sign-in service is not rebuilt). startup answers the
 * registered callback on the main thread with 500, "the player may play", once TapTapSdk has been
 * initialised; a test may hand the registered callback another code itself.
 */
public class TapTapCompliance {
    public static TapTapComplianceCallback callback;
    public static final List<String> startups = new ArrayList<>();

    public static void registerComplianceCallback(TapTapComplianceCallback callback) {
        TapTapCompliance.callback = callback;
    }

    public static void startup(Activity activity, String userId) {
        startups.add(userId);
        if (callback == null || TapTapSdk.options == null) {
            return;
        }
        final TapTapComplianceCallback answer = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer.onComplianceResult(500, new HashMap<String, Object>());
            }
        });
    }
}
