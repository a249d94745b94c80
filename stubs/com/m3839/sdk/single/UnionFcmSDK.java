package com.m3839.sdk.single;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the real-name SDK (the sign-in service is not rebuilt): init answers the listener
 * on the main thread, with a signed-in user when a game id is given and a failure when it is not;
 * a test may hand the registered listener another answer itself.
 */
public class UnionFcmSDK {
    public static final int ERROR_NO_GAME_ID = 1001;
    public static UnionFcmParam param;
    public static UnionV2FcmListener listener;

    public static void init(Activity activity, final UnionFcmParam param, final UnionV2FcmListener listener) {
        UnionFcmSDK.param = param;
        UnionFcmSDK.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (param.gameId == null || param.gameId.isEmpty()) {
                    listener.onFailed(ERROR_NO_GAME_ID, "game id is empty");
                } else {
                    listener.onSucceed(new UnionFcmUser(UUID.randomUUID().toString()));
                }
            }
        });
    }
}
