package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

/**
 * Asks the user to rate the app. init() counts the launches; once they reach the minimum it shows
 * the dialog at every launch until the user answers. Rate opens the app's page in the store and
 * never asks again, later starts the count anew, and no never asks again.
 */
public class AppRate {

    private static final String PREFS_NAME = "apprate_prefs";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";

    private final Activity hostActivity;
    private final SharedPreferences preferences;
    private AlertDialog.Builder dialogBuilder;
    private int minLaunchesUntilPrompt;

    public AppRate(Activity hostActivity) {
        this.hostActivity = hostActivity;
        this.preferences = hostActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The dialog to show, with the texts of its positive (rate), neutral (later) and negative
     * (never) buttons; their listeners are replaced.
     */
    public AppRate setCustomDialog(AlertDialog.Builder dialogBuilder) {
        this.dialogBuilder = dialogBuilder;
        return this;
    }

    public AppRate setMinLaunchesUntilPrompt(int minLaunchesUntilPrompt) {
        this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
        return this;
    }

    /**
     * Counts this launch and shows the dialog once the minimum is reached.
     */
    public void init() {
        if (preferences.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }
        int launches = preferences.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        preferences.edit().putInt(KEY_LAUNCH_COUNT, launches).apply();
        if (launches >= minLaunchesUntilPrompt) {
            showDialog();
        }
    }

    private void showDialog() {
        AlertDialog dialog = dialogBuilder.create();
        // Builds the buttons now, so their listeners can be set before the dialog shows.
        dialog.create();
        setAction(dialog, DialogInterface.BUTTON_POSITIVE, this::rate);
        setAction(dialog, DialogInterface.BUTTON_NEUTRAL, this::later);
        setAction(dialog, DialogInterface.BUTTON_NEGATIVE, this::never);
        dialog.show();
    }

    private void setAction(AlertDialog dialog, int whichButton, Runnable action) {
        dialog.getButton(whichButton).setOnClickListener(v -> {
            action.run();
            dialog.dismiss();
        });
    }

    private void rate() {
        never();
        Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + hostActivity.getPackageName()));
        try {
            hostActivity.startActivity(storePage);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(hostActivity, R.string.toast_play_store_missing_error, Toast.LENGTH_LONG).show();
        }
    }

    private void later() {
        preferences.edit().putInt(KEY_LAUNCH_COUNT, 0).apply();
    }

    private void never() {
        preferences.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
    }
}
