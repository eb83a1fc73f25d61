/*
 * Holds one process-wide TapConfig. The field is volatile, so a config set on one thread is seen
 * by readers on other threads.
 */
package com.tds.common;

/**
 * Holds the SDK's config; null until the host app sets it.
 */
public class TapCommon {

    private static volatile TapConfig tapConfig;

    public static void setTapConfig(TapConfig config) {
        tapConfig = config;
    }

    public static TapConfig getTapConfig() {
        return tapConfig;
    }
}
