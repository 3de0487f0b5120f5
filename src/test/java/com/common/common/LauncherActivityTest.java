/*
 * Checks the launcher's exit confirmation: back opens an ExitDialog, whose no button closes it and
 * leaves the activity running, and whose yes button closes it and finishes the activity. Each test
 * builds the activity through create, start and resume with Robolectric before pressing back.
 */
package com.common.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.ExitDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Reads the newest dialog Robolectric recorded after back. The test fails here if back showed
     * no ExitDialog or left it hidden.
     */
    private ExitDialog pressBack(LauncherActivity activity) {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        assertTrue(dialog.isShowing());
        return (ExitDialog) dialog;
    }

    @Test
    public void backOpensExitDialogAndNoClosesIt() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ExitDialog dialog = pressBack(activity);
        dialog.findViewById(R.id.com_exit_submitno_btn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void yesFinishesTheActivity() {
        // The controller is kept so that the finishing state is read from the activity the dialog
        // belongs to.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        ExitDialog dialog = pressBack(controller.get());
        dialog.findViewById(R.id.com_exit_submityes_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(controller.get().isFinishing());
    }
}
