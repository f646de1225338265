/*
 * Runs a two-page onboarding screen: a ViewPager shows an intro fragment and then a notification
 * fragment, and a page listener switches the toolbar title and shows the yes action only on the
 * second page. Tapping yes stores push consent, starts push registration, then calls
 * proceedToMain, which records that the notification question was asked, opens HomeActivity in a
 * fresh task and finishes this screen. ButterKnife fills the view fields in onCreate, and every
 * later step relies on them.
 */
package at.ixronex.card360.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.helper.SharedPreferencesHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {

    /**
     * Must equal the number of fragments added in IntroPagerAdapter's constructor, because getItem
     * indexes that list directly; a count of 3 would request index 2 and throw
     * IndexOutOfBoundsException.
     */
    private static final int PAGE_COUNT = 2;

    /**
     * Filled only by the adapter's constructor, so building a second adapter would append a
     * duplicate pair after the first two.
     */
    private final List<Fragment> introFragments = new ArrayList<>();

    @BindView(R.id.toolbar)
    protected Toolbar toolbar;
    @BindView(R.id.pager)
    protected ViewPager pager;
    @BindView(R.id.indicators)
    protected CirclePageIndicator indicator;
    @BindView(R.id.action_yes)
    protected TextView yesAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        // Must run before the toolbar, yesAction or pager fields are touched, since they stay null
        // until bound.
        ButterKnife.bind(this);

        this.toolbar.setTitle(getString(R.string.intro_advantages));
        setSupportActionBar(this.toolbar);

        // Hidden at start because the pager opens on page 0, and onPageSelected is not called for
        // that first page.
        this.yesAction.setVisibility(View.INVISIBLE);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Position 1 is the notification fragment, the second one added in the adapter
                // constructor.
                if (pos == 1) {
                    yesAction.setVisibility(View.VISIBLE);
                    toolbar.setTitle(getString(R.string.intro_notifications));
                } else {
                    yesAction.setVisibility(View.INVISIBLE);
                    toolbar.setTitle(getString(R.string.intro_advantages));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        this.pager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
        indicator.setViewPager(pager);
    }

    /**
     * Also the way out when the notification page declines.
     */
    void proceedToMain() {
        // Runs for both yes and decline, so the question counts as asked whatever the answer.
        SharedPreferencesHelper.setNotificationAsked();

        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TASK together with NEW_TASK-style flags empties the back stack, so pressing back
        // in HomeActivity does not return to the intro.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        finish();
    }

    @OnClick(R.id.action_yes)
    protected void onClickedYes() {
        // Consent is stored before registration starts, then proceedToMain marks the question as
        // asked.
        SharedPreferencesHelper.storePushNotificationConsent(true);

        Card360Application.getInstance().push().registration().register();

        proceedToMain();
    }

    private class IntroPagerAdapter extends FragmentPagerAdapter {

        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);

            // The order of these adds fixes page positions: 0 is the intro page, 1 is the
            // notification page.
            introFragments.add(IntroFragment.newInstance());
            introFragments.add(IntroNotificationFragment.newInstance());
        }

        @Override
        public Fragment getItem(int position) {
            return introFragments.get(position);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
