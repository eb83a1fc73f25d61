/*
 * Two checks, both read afresh on each call: one from the process uid, one from the hardware name.
 */
package com.tds.common.utils;

import android.os.Build;
import android.os.Process;

/**
 * Checks of the device and process the SDK runs in.
 */
public class DeviceUtils {

    /**
     * True in an isolated process, whose uid lies in the isolated range (90000 to 99999 within the
     * user).
     */
    public static boolean isRunInSandbox() {
        // The remainder by 100000 drops the user part: uid 1099005 gives 99005, so true; uid 10123
        // stays 10123, so false.
        return Process.myUid() % 100000 >= 90000;
    }

    /**
     * True on a cloud-play device, whose hardware names it so.
     */
    public static boolean isRunInCloud() {
        return Build.HARDWARE.toLowerCase().contains("cloud");
    }
}
