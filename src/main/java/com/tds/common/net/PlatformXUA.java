/*
 * Builds the tracking user-agent from a fixed platform name and SDK version plus the device's OS
 * release and model. It is served through one instance created when the class loads.
 */
package com.tds.common.net;

import android.os.Build;

/**
 * The SDK's tracking user-agent.
 */
public class PlatformXUA {
    private static final String PLATFORM = "Android";
    private static final String SDK_VERSION = "3.30.3";
    private static final PlatformXUA INSTANCE = new PlatformXUA();

    public static PlatformXUA getInstance() {
        return INSTANCE;
    }

    /**
     * For example "SDK-Android/3.30.3 (Android 15; Pixel 8)".
     */
    public String getTrackUA() {
        // Build.VERSION.RELEASE and Build.MODEL are read on every call; the string is not cached.
        return "SDK-" + PLATFORM + "/" + SDK_VERSION
                + " (" + PLATFORM + " " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
