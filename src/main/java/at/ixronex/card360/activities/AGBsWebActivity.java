/*
 * Hosts an AGBsWebFragment built from the card type, id and pw extras of the launching intent, and
 * asks that fragment to log out whenever back is pressed. On first creation the new fragment is
 * added to the container. After recreation the fragment restored in the container is used instead.
 * Each resume registers this activity with the application's navigator.
 */
package at.ixronex.card360.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import at.ixronex.card360.R;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.fragments.AGBsWebFragment;

import butterknife.ButterKnife;

public final class AGBsWebActivity extends AppCompatActivity {
    public static final int REQUEST_CODE_AGBS = 555;
    public static final String KEY_CARD_TYPE = "card type";
    public static final String KEY_ID = "id";
    public static final String KEY_PW = "pw";

    private AGBsWebFragment mWebFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_agbs);
        ButterKnife.bind(this);

        // A new fragment is built even when state is restored; it is only added when there is no
        // saved state.
        mWebFragment = AGBsWebFragment.newInstance(getIntent().getStringExtra(KEY_CARD_TYPE),
                getIntent().getStringExtra(KEY_ID), getIntent().getStringExtra(KEY_PW));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mWebFragment)
                    .commit();
        } else {
            // After recreation the restored fragment replaces the unused new one, so logout on
            // back reaches the fragment actually on screen.
            mWebFragment = (AGBsWebFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so logout is asked for on every back press.
        mWebFragment.logout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Card360Application.getInstance().navigator().setActivity(this);
    }
}
