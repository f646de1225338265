/*
 * Tests AppRate's launch counting. Each call to launch builds a fresh AppRate with a custom
 * three-button dialog and a threshold of seven, as one app start would, and returns the dialog
 * shown, if any. Since every launch uses a new AppRate, the count has to survive between instances
 * for these tests to pass.
 */
package com.tjeannin.apprate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppRateTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** One app start as HomeActivity makes it; returns the rating dialog if one shows. */
    private AlertDialog launch() {
        // Clears the recorded dialogs, so a launch that shows none returns null rather than an
        // earlier launch's dialog.
        ShadowAlertDialog.reset();
        AlertDialog.Builder rateDialogBuilder = new AlertDialog.Builder(activity)
                .setMessage("rate us")
                .setPositiveButton("rate", null)
                .setNegativeButton("no", null)
                .setNeutralButton("later", null);
        new AppRate(activity).setCustomDialog(rateDialogBuilder).setMinLaunchesUntilPrompt(7).init();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int whichButton) {
        dialog.getButton(whichButton).performClick();
        // Drains the main looper so any work the button handler posts there has run before the
        // caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void asksOnTheSeventhLaunchAndLaterCountsAnew() {
        for (int i = 1; i < 7; i++) {
            assertNull(launch());
        }
        AlertDialog dialog = launch();
        assertTrue(dialog.isShowing());

        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        // After later the count starts over, so six more launches stay silent.
        for (int i = 1; i < 7; i++) {
            assertNull(launch());
        }
        assertTrue(launch().isShowing());
    }

    @Test
    public void rateOpensTheStorePageAndNeverAsksAgain() {
        for (int i = 1; i < 7; i++) {
            launch();
        }
        click(launch(), DialogInterface.BUTTON_POSITIVE);

        // Rate must start an activity whose data is the market details URI for this package.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        for (int i = 0; i < 10; i++) {
            assertNull(launch());
        }
    }
}
