package com.taptap.sdk.core;

/**
 * Stand-in for the v4 SDK's event options (the sign-in service is not rebuilt).
 */
public class TapTapEventOptions {
    public final String channel;

    private TapTapEventOptions(String channel) {
        this.channel = channel;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String channel;

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public TapTapEventOptions build() {
            return new TapTapEventOptions(channel);
        }
    }
}
