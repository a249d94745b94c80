/*
 * Immutable init settings that Builder copies in the private constructor, so builder calls made
 * after build do not change a config that was already built.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * What the game tells the operate sdk at init.
 */
public class OperateConfig {
    private final String gameKey;
    private final int orientation;
    private final boolean compatNotch;

    private OperateConfig(Builder builder) {
        gameKey = builder.gameKey;
        orientation = builder.orientation;
        compatNotch = builder.compatNotch;
    }

    public String getGameKey() {
        return gameKey;
    }

    public boolean isCompatNotch() {
        return compatNotch;
    }

    @Override
    public String toString() {
        // AdGame logs this string at init, so it shows every field, orientation included.
        return "OperateConfig{gameKey='" + gameKey + "', orientation=" + orientation
                + ", compatNotch=" + compatNotch + '}';
    }

    public static class Builder {
        private String gameKey;
        private int orientation;
        private boolean compatNotch;

        public Builder(Context context) {
        }

        public Builder setGameKey(String gameKey) {
            this.gameKey = gameKey;
            return this;
        }

        /**
         * @param orientation 1 for portrait, 0 for landscape.
         */
        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * @param compatNotch whether the sdk's dialogs lay out into the display cutout.
         */
        public Builder compatNotch(boolean compatNotch) {
            this.compatNotch = compatNotch;
            return this;
        }

        /**
         * Each call makes a new config from the builder's values at that moment. With no setters
         * called, gameKey is null, orientation is 0 (landscape) and compatNotch is false.
         */
        public OperateConfig build() {
            return new OperateConfig(this);
        }
    }
}
