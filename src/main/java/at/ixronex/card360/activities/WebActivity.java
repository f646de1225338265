/*
 * Shows a URL from the launching intent in a DetailWebFragment placed in the container, with an
 * action bar whose layout depends on a sharing flag. Back presses, including the home button,
 * first let the fragment go back in its own history and only fall through to the default back
 * handling when it cannot. Either way, content listeners are told the web view changed. onResume
 * registers the activity with the app navigator.
 */
package at.ixronex.card360.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import at.ixronex.card360.R;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.fragments.DetailWebFragment;
import at.ixronex.card360.helper.ActionBarHelper;
import at.ixronex.card360.notification.ContentChangePublisher;

public class WebActivity extends AppCompatActivity {
    public static final String KEY_URL = "url";
    public static final String KEY_SHARING = "share";

    /**
     * Read from the KEY_SHARING extra before setCustomActionBar runs, since that method branches
     * on it.
     */
    boolean showShareIcon;

    private DetailWebFragment mWebFragment;
    private boolean mOpenActivityOnClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        showShareIcon = getIntent().getBooleanExtra(KEY_SHARING, false);

        setCustomActionBar();

        mOpenActivityOnClick = getIntent().getBooleanExtra("open_on_click", false);

        // A fresh fragment is created on every onCreate, and the share flag passed always equals
        // showShareIcon.
        if (showShareIcon) {
            mWebFragment = DetailWebFragment.newInstance(getIntent().getStringExtra(KEY_URL), true, mOpenActivityOnClick);
        } else {
            mWebFragment = DetailWebFragment.newInstance(getIntent().getStringExtra(KEY_URL), false, mOpenActivityOnClick);
        }

        // After a recreation the fragment manager has already restored the old fragment, so adding
        // again would stack a second one. Instead the restored instance replaces the unused new
        // one, so mWebFragment points at what is on screen.
        if (savedInstanceState == null) {
            if (showShareIcon) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, mWebFragment)
                        .commit();
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, mWebFragment)
                        .commit();
            }
        } else {
            mWebFragment = (DetailWebFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home is routed through onBackPressed so it honours the fragment's history; the
            // superclass result is still returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // goBack returning false means there is no history left, so the default back handling
        // runs.
        if (!mWebFragment.goBack()) super.onBackPressed();
        ContentChangePublisher.getInstance().notifyListenersWebViewChanges();
    }

    public void setCustomActionBar() {
        if(showShareIcon){
            ActionBarHelper.configureActionBarWithPlaceholder(this, getSupportActionBar(), R.drawable.ic_action_card360back);
        } else {
            ActionBarHelper.configureActionBar(this, getSupportActionBar(), R.drawable.ic_action_card360back);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Card360Application.getInstance().navigator().setActivity(this);
    }
}
