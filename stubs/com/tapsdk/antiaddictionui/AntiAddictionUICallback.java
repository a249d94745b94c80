package com.tapsdk.antiaddictionui;

import java.util.Map;

/**
 * Stand-in for the v3 real-name SDK's callback (the sign-in service is not rebuilt).
 */
public interface AntiAddictionUICallback {
    void onCallback(int code, Map<String, Object> extras);
}
