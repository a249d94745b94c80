package com.taptap.sdk.core;

import android.content.Context;

import com.taptap.sdk.compliance.option.TapTapComplianceOptions;

/**
 * Stand-in for the v4 SDK's entry (the sign-in service is not rebuilt): keeps what init is
 * handed.
 */
public class TapTapSdk {
    public static TapTapSdkOptions options;
    public static TapTapEventOptions eventOptions;

    public static void init(Context context, TapTapSdkOptions options,
                            TapTapComplianceOptions complianceOptions, TapTapEventOptions eventOptions) {
        TapTapSdk.options = options;
        TapTapSdk.eventOptions = eventOptions;
    }
}
