/*
 * Builds the dialog with a callback whose confirm path starts the system app-details screen for
 * this activity's package. It then shows the dialog through the activity's framework
 * FragmentManager under ForwardSettingDialog.TAG.
 */
package com.tds.common.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Shows ForwardSettingDialog when a permission is refused for good: its confirm button opens the
 * app's page in the system settings.
 */
public class TdsPermission {

    public static void showForwardSettingDialog(final Activity activity, String title, String content, String confirm) {
        ForwardSettingDialog dialog = ForwardSettingDialog.newInstance(title, content, confirm,
                new ForwardSettingCallback() {
                    @Override
                    public void forwardSetting() {
                        // The data URI reads "package:<name>", for example
                        // "package:com.tds.common" in the test; this picks which app the settings
                        // screen shows.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }

                    @Override
                    public void close() {
                        // The dialog dismisses itself.
                    }
                });
        // show commits the fragment asynchronously, so the dialog can only be found by TAG after
        // the main looper has run; the tests idle it for this reason.
        dialog.show(activity.getFragmentManager(), ForwardSettingDialog.TAG);
    }
}
