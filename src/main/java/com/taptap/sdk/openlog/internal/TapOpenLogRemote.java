/*
 * Singleton bridge to a native library. init builds one JSON configuration and hands it to the
 * native start routine exactly once. The configuration holds the run environment, a private data
 * directory, region, client credentials, a version string and the tracker common parameters. All
 * later lifecycle and logging calls go straight to native methods, which need loadNativeLib to
 * have run first; init does this itself. Both setup steps are synchronized on the instance and
 * guarded by flags, so repeated calls do nothing.
 */
package com.taptap.sdk.openlog.internal;

import android.content.Context;

import com.tds.common.TapCommon;
import com.tds.common.annotation.Keep;
import com.tds.common.net.PlatformXUA;
import com.tds.common.tracker.TdsTrackerHandler;
import com.tds.common.utils.DeviceUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

@Keep
public class TapOpenLogRemote {

    private TapOpenLogRemote() {}

    /**
     * Set only after onAppStarted returns, so if the native call throws, a later init call starts
     * over.
     */
    private boolean hasInit = false;
    private boolean hasLoadLib = false;

    private static final TapOpenLogRemote INSTANCE = new TapOpenLogRemote();

    public static TapOpenLogRemote getInstance() {
        return INSTANCE;
    }

    /**
     * If System.loadLibrary throws, hasLoadLib stays false and the next call tries again.
     */
    public synchronized void loadNativeLib() {
        if (hasLoadLib) {
            return;
        }
        System.loadLibrary("tapsdkcore");
        hasLoadLib = true;
    }

    public synchronized void init(
            Context context, boolean isTestRegion, int region, String clientId, String clientToken) {
        if (hasInit) {
            return;
        }
        loadNativeLib();
        JSONObject config = new JSONObject();
        // Sandbox is checked before cloud, so a device reporting both gets "sandbox"; otherwise
        // the value falls back to "local".
        String env = "local";
        if (DeviceUtils.isRunInSandbox()) {
            env = "sandbox";
        } else if (DeviceUtils.isRunInCloud()) {
            env = "cloud";
        }
        File dataDir = new File(context.getFilesDir(), "tapsdk");
        // The result of mkdirs is ignored, so the path is passed on even if the directory could
        // not be created.
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        // A failure here is only printed, and onAppStarted still runs with whatever keys were
        // added before it.
        try {
            config.put("env", env);
            config.put("data_dir", dataDir.getAbsolutePath());
            config.put("log_to_console", 1);
            // A test region overrides the caller's value, e.g. isTestRegion true with region 0
            // sends 2.
            config.put("region", isTestRegion ? 2 : region);
            config.put("ua", PlatformXUA.getInstance().getTrackUA());
            config.put("client_id", clientId);
            // A null token is sent as an empty string, so the key is always present.
            config.put("client_token", clientToken == null ? "" : clientToken);
            config.put("log_level", 1);
            config.put("platform", "Android");

            JSONObject appDurationConfig = new JSONObject();
            appDurationConfig.put("tapsdk_version", "3.30.3");

            config.put("app_duration", appDurationConfig);

            JSONObject common = new JSONObject();
            Map<String, String> commonMap = TdsTrackerHandler.getCommonParams(context, "");
            commonMap.remove("sr"); // 不作为发送参数
            // Both keys are dropped from the common map before the remaining entries are copied
            // into the config.
            commonMap.remove("tds_user_id");
            for (Map.Entry<String, String> entry : commonMap.entrySet()) {
                common.put(entry.getKey(), entry.getValue());
            }
            config.put("common", common);
        } catch (Exception e) {
            e.printStackTrace();
        }

        onAppStarted(config.toString());
        hasInit = true;
    }

    /**
     * init ignores the returned int.
     */
    private native int onAppStarted(String config);

    public native void onAppStopped();

    public native void sendOpenlog(String source, String type);

    public native void onLogin(String userId);

    public native void onLogout();

    public native void onForeground();

    public native void onBackground();

    public native void enableModules(String modules);

    public native void disableModules(String modules);

    // Dynamic tracker params as a JSON string; empty object when no app context is configured.
    public String getCommonVariables() {
        JSONObject common = new JSONObject();
        // Checked before any tracker call, so a missing config or app context yields "{}".
        if (TapCommon.getTapConfig() == null || TapCommon.getTapConfig().appContext == null) {
            return common.toString();
        }
        try {
            Map<String, String> commonMap =
                    TdsTrackerHandler.getDynamicParams(TapCommon.getTapConfig().appContext);
            for (Map.Entry<String, String> entry : commonMap.entrySet()) {
                common.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            // Entries copied before the failure are still returned.
            e.printStackTrace();
        }
        return common.toString();
    }

    public native void setExtraAppDurationParams(String params);
}
