/*
 * Every navigation call works on the activity that last handed itself to setActivity, which is
 * held only weakly; all activity-using calls and the fragment-transaction helper call
 * checkIsActivitySet first, so a missing or collected activity fails at once with
 * IllegalStateException instead of later with a NullPointerException. Fragment calls go through
 * two steps: transaction(animated) opens a transaction on the activity's support fragment manager
 * and adds the slide animations, and commit optionally adds a back-stack entry before committing.
 * The browser, settings, asset-page and activity calls all end in startIntent, which starts the
 * intent from that same activity.
 */
package at.ixronex.card360.application;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melvitra.support.application.navigation.UiNavigator;

import java.lang.ref.WeakReference;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.WebActivity;

/**
 * Navigates from the activity in front: every activity hands itself over in onResume.
 */
public class AppNavigator implements UiNavigator {

    /**
     * A weak reference, so this navigator does not keep a closed activity in memory. It starts
     * empty, so any call before the first setActivity throws.
     */
    private WeakReference<AppCompatActivity> activity = new WeakReference<>(null);

    @Override
    public void checkIsActivitySet() {
        // get() returns null both when no activity was ever set and when the set one has been
        // collected.
        if (activity.get() == null) {
            throw new IllegalStateException("No activity set: call setActivity from the activity's onResume");
        }
    }

    @Override
    public void setActivity(AppCompatActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void showDialog(DialogFragment dialogFragment) {
        checkIsActivitySet();
        // The tag is the dialog's simple class name, so two dialogs of the same class share one
        // tag.
        dialogFragment.show(activity.get().getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
    }

    @Override
    public void showCustomTab(String targetUrl) {
        startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
    }

    @Override
    public void addFragment(Fragment fragment, @IdRes int container, boolean animated, boolean addToBackStack) {
        // add puts the fragment on top of what the container already holds; the earlier fragment
        // stays underneath.
        commit(transaction(animated).add(container, fragment), addToBackStack);
    }

    /**
     * Adds the fragment over the container, with the slide animation; back takes it away again
     * when it goes on the back stack.
     */
    public void addFragment(Fragment fragment, @IdRes int container, boolean addToBackStack) {
        addFragment(fragment, container, true, addToBackStack);
    }

    /**
     * Shows the fragment in place of the container's, like addFragment.
     */
    public void showFragment(Fragment fragment, @IdRes int container, boolean addToBackStack) {
        showFragment(fragment, container, true, addToBackStack);
    }

    public void popTopFragment() {
        checkIsActivitySet();
        // Pops the newest entry that commit added with addToBackStack; with an empty back stack
        // nothing happens. The pop runs asynchronously.
        activity.get().getSupportFragmentManager().popBackStack();
    }

    /**
     * Opens the page in a browser.
     */
    public void startCustomIntent(String url) {
        startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void startIntentWithChooser(Intent intent, String title) {
        startIntent(Intent.createChooser(intent, title));
    }

    /**
     * Shows a page that ships with the app, from its assets, for when there is no connection.
     */
    public void startOfflineWebViewIntent(String assetName) {
        checkIsActivitySet();
        Intent intent = new Intent(activity.get(), WebActivity.class);
        intent.putExtra(WebActivity.KEY_URL, "file:///android_asset/" + assetName);
        startIntent(intent);
    }

    @Override
    public void showFragment(Fragment fragment, @IdRes int container, boolean animated, boolean addToBackStack) {
        // replace removes the fragments in the container before adding this one, unlike
        // addFragment.
        commit(transaction(animated).replace(container, fragment), addToBackStack);
    }

    @Override
    public void startIntent(Intent intent) {
        checkIsActivitySet();
        activity.get().startActivity(intent);
    }

    @Override
    public void gotoSettings() {
        checkIsActivitySet();
        // A "package:" uri with this app's package name opens the system's detail page for this
        // app.
        startIntent(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.get().getPackageName(), null)));
    }

    @Override
    public void startActivity(Class<?> cls, @Nullable Bundle extras) {
        checkIsActivitySet();
        Intent intent = new Intent(activity.get(), cls);
        // With null extras the intent carries none.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startIntent(intent);
    }

    @Override
    public void finish() {
        checkIsActivitySet();
        activity.get().finish();
    }

    private FragmentTransaction transaction(boolean animated) {
        checkIsActivitySet();
        FragmentTransaction transaction = activity.get().getSupportFragmentManager().beginTransaction();
        if (animated) {
            // The same pair serves entering and leaving and also the reverse run when back pops
            // the entry.
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                    R.anim.slide_in_right, R.anim.slide_out_right);
        }
        return transaction;
    }

    private void commit(FragmentTransaction transaction, boolean addToBackStack) {
        if (addToBackStack) {
            // A null name means the entry can only be popped in order, not by name.
            transaction.addToBackStack(null);
        }
        // commit throws if the activity has already saved its state, for example when called after
        // it went to the background.
        transaction.commit();
    }
}
