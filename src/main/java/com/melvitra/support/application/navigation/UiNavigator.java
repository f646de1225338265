/*
 * Contract for the object that tracks the current activity and opens dialogs, fragments, custom
 * tabs, intents and other activities.
 */
package com.melvitra.support.application.navigation;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public interface UiNavigator {
    @UiThread void checkIsActivitySet();
    @UiThread void setActivity(AppCompatActivity activity);
    @UiThread void showDialog(final DialogFragment dialogFragment);
    @UiThread void showCustomTab(final String targetUrl);
    @UiThread void addFragment(final Fragment fragment, @IdRes final int container, boolean animated, final boolean addToBackStack);
    @UiThread void showFragment(final Fragment fragment, @IdRes final int container, boolean animated, final boolean addToBackStack);
    @UiThread void startIntent(final Intent intent);

    void gotoSettings();

    /**
     * The extras may be null.
     */
    void startActivity(Class<?> cls, @Nullable Bundle extras);

    void finish();
}
