/*
 * Shows the dialog before every test on a freshly set-up activity, then drives its views through
 * ids resolved by name. The main looper is idled after each show and click, so transactions,
 * dismissals and started intents are visible before the asserts.
 */
package com.tds.common.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TdsPermissionTest {
    /**
     * A new controller for each test instance, already created, started and resumed.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private Activity activity;
    private Dialog dialog;

    @Before
    public void showDialog() {
        TdsPermission.showForwardSettingDialog(controller.get(), "Camera", "Allow it.", "Settings");
        findDialog();
    }

    private void findDialog() {
        ShadowLooper.idleMainLooper();
        // Read again, because recreate swaps in a new activity instance.
        activity = controller.get();
        dialog = ((ForwardSettingDialog) activity.getFragmentManager()
                .findFragmentByTag(ForwardSettingDialog.TAG)).getDialog();
    }

    private View view(String name) {
        return dialog.findViewById(PermissionResHelper.getViewId(activity, name));
    }

    private void click(String name) {
        view(name).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void confirmOpensTheAppSettings() {
        assertEquals("Camera Allow it. Settings", ((TextView) view("tv_permission_title")).getText()
                + " " + ((TextView) view("tv_permission_content")).getText()
                + " " + ((TextView) view("tv_permission_setting")).getText());
        // Only the hide-navigation bit is checked; the other system UI bits are masked off.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                dialog.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // focusNotAble must have been undone by the time the dialog shows.
        assertEquals(0, dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        click("tv_permission_setting");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The package is the test app's own, com.tds.common.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:com.tds.common",
                intent.getAction() + " " + intent.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closeOnlyDismisses() {
        // The close icon dismisses the dialog without starting any activity.
        click("iv_permission_close");
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recreatedDialogStillCloses() {
        // Recreating destroys the activity. The fragment manager restores the dialog, which
        // findDialog then looks up again.
        controller.recreate();
        findDialog();
        click("tv_permission_setting");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backKeyIsConsumed() {
        // Both halves of the back press return true, and the dialog stays shown afterwards.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
    }
}
