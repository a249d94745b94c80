package com.taptap.sdk.rep.internal;

/**
 * Stand-in for the link opener's callback (not served by any registry here).
 */
public interface TapRepResultCallback {
    void onRepFail(int errorCode, String errorMessage);

    void onRepSuccess();
}
