package com.taptap.sdk.compliance.option;

/**
 * Stand-in for the v4 compliance options (the sign-in service is not rebuilt).
 */
public class TapTapComplianceOptions {
    public final boolean showSwitchAccount;
    public final boolean useAgeRange;

    public TapTapComplianceOptions(boolean showSwitchAccount, boolean useAgeRange) {
        this.showSwitchAccount = showSwitchAccount;
        this.useAgeRange = useAgeRange;
    }
}
