package com.m3839.sdk.single;

/**
 * Stand-in for the real-name SDK's listener (the sign-in service is not rebuilt).
 */
public interface UnionV2FcmListener {
    void onFailed(int code, String message);

    void onSucceed(UnionFcmUser user);
}
