package com.taptap.sdk.compliance;

import java.util.Map;

/**
 * Stand-in for the v4 compliance callback (the sign-in service is not rebuilt).
 */
public interface TapTapComplianceCallback {
    void onComplianceResult(int code, Map<String, ?> extras);
}
