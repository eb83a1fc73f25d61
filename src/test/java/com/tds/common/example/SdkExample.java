/*
 * Walks through the SDK as a host app would, in order. It sets TapConfig, starts the open-log core
 * and sends events, logs three messages through TdsLogger, then shows the forward-to-settings
 * dialog and prints its texts. Robolectric supplies the app and the activity. Loopers are idled by
 * hand, so background and UI work finish before results are read.
 */
package com.tds.common.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.TextView;

import com.taptap.sdk.openlog.internal.TapOpenLogRemote;
import com.tds.common.TapCommon;
import com.tds.common.TapConfig;
import com.tds.common.log.TdsLogger;
import com.tds.common.log.entities.LogConfig;
import com.tds.common.permission.TdsPermission;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A host app's part, Robolectric being the host; it prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set first: TapOpenLogRemoteTest shows getCommonVariables returning "{}" without a
        // TapConfig.
        TapCommon.setTapConfig(new TapConfig(app));
        TapOpenLogRemote openLog = TapOpenLogRemote.getInstance();
        openLog.init(app, false, 0, "example-client", "example-token");
        openLog.onLogin("player-1");
        openLog.sendOpenlog("example", "start");
        openLog.sendOpenlog("example", "shop");
        openLog.onForeground();
        System.out.println("== calls the native core got");
        // Each line is one call the core received, with onAppStarted first.
        Files.readAllLines(new File(app.getFilesDir(), "tapsdk/tapsdkcore.log").toPath()).forEach(System.out::println);

        // groupSize 3 matches the three messages below, so they fill one batch and are posted
        // together without waiting for the delay.
        LogConfig logConfig = new LogConfig("example-sdk", "example", Map.of("channel", "demo"), 3, 1, "1.0.0");
        for (String message : new String[] {"login started", "login done", "shop opened"}) {
            TdsLogger.log(logConfig, message, "example");
        }
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle(); // the log thread posts the batch of 3
        }

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TdsPermission.showForwardSettingDialog(activity, "Storage", "Allow storage in settings.", "Open settings");
        // Lets the fragment transaction commit, so the dialog can be looked up by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ForwardSettingDialog");
        System.out.println("== the forward-to-settings dialog");
        for (String id : new String[] {"tv_permission_title", "tv_permission_content", "tv_permission_setting"}) {
            // Ids are resolved by name, the same way PermissionResHelper does it.
            int viewId = app.getResources().getIdentifier(id, "id", app.getPackageName());
            System.out.println(id + ": " + ((TextView) dialog.getDialog().findViewById(viewId)).getText());
        }
    }
}
