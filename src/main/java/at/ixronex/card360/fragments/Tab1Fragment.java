/*
 * Hosts three tabs (notifications, news/home and wallet) in a tab pager and turns the callbacks of
 * their child fragments into screens loaded over the tab. initFragments creates the children and
 * registers this fragment as their listener, and the order in which it adds them gives the tab
 * positions 0, 1 and 2 that the constants name. onViewCreated adds tab and page listeners that
 * send analytics, refresh the chosen child and send logged-out users back from the notifications
 * tab. The page listener, the login dialog and the delayed push-notification handler share lastTab
 * and the stored news detail link and title.
 */
package at.ixronex.card360.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.ExperienceActivity;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.fragments.teaser.TeaserFragment;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.TabsAdapter;

import com.google.android.material.tabs.TabLayout;

public class Tab1Fragment extends BaseTabFragment implements HomeFragment.Listener, ExperiencesFragment.Listener,
        NotificationsFragment.NotificationClickListener, WalletFragment.LoginListener, NotificationsDetailsFragment.Listener,
        TeaserFragment.HeaderInteractionListener {

    /**
     * These indices must match the order of the addFragment calls in initFragments.
     */
    private static final int TAB_NOTIFICATIONS = 0;
    private static final int TAB_NEWS = 1;
    private static final int TAB_WALLET = 2;

    private HomeFragment homeFragment;
    private WalletFragment walletFragment;
    private NotificationsFragment notificationsFragment;
    private ExperiencesFragment experienceFragment;
    private ExperienceDetailsFragment experienceDetailsFragment;
    private NotificationsDetailsFragment notificationsDetailsFragment;
    private Listener listener;
    /**
     * Last selected tab other than notifications, starting at news (1). It is only updated for
     * pages other than notifications, so it never holds 0 and is a place to return to when
     * notifications is refused.
     */
    private int lastTab = 1;
    /**
     * Set through setNewsDetail and read only by the delayed handler in openFromPushNotification.
     */
    private String newsDetailLink;
    private String newsDetailTitle;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void initFragments(TabsAdapter tabsAdapter) {
        notificationsFragment = new NotificationsFragment();
        notificationsFragment.setNotificationClickListener(this);
        homeFragment = new HomeFragment();
        homeFragment.setListener(this);
        walletFragment = new WalletFragment();
        walletFragment.setLoginListener(this);
        // Adding notifications, then home, then wallet fixes the positions 0, 1 and 2.
        tabsAdapter.addFragment(notificationsFragment, R.layout.tab_notifications);
        tabsAdapter.addFragment(homeFragment, R.layout.tab_aha);
        tabsAdapter.addFragment(walletFragment, R.layout.tab_cards);
    }

    @Override
    public void openFromPushNotification(final int tabNumber) {
        // The tab selection runs 500 ms later on a Handler bound to the calling thread's looper,
        // not at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tabNumber == TAB_NOTIFICATIONS) {
                    // A logged-out user gets the login dialog and the news tab, and no news detail
                    // is opened.
                    if (AppUser.getInstance().getLoggedUser() == null) {
                        showNotLoggedInDialog();
                        getTabManager().selectTab(TAB_NEWS);
                        return;
                    } else {
                        // Passing through the news tab first makes the move to notifications a
                        // change from another page, and onPageSelected reacts to that change by
                        // filling the list.
                        getTabManager().selectTab(TAB_NEWS);
                        getTabManager().selectTab(TAB_NOTIFICATIONS);
                    }
                }
                // For any tab number other than a refused notifications tab, a stored link and
                // title open that news item. This handler does not clear them, so a later push
                // opens the same item again.
                if (!TextUtils.isEmpty(newsDetailLink) && !TextUtils.isEmpty(newsDetailTitle)) {
                    homeFragment.onNewsClicked(newsDetailLink, newsDetailTitle);
                }
            }
        }, 500);
    }

    @Override
    protected void handleVVVActivationSuccess() {
        // Refreshes the wallet first, then removes the fragment on top of the navigation stack.
        walletFragment.updateView();
        Card360Application.getInstance().navigator().popTopFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTabManager().getTabLayout().addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // not needed.
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // not needed.
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the already selected notifications tab reloads its list.
                if (tab.getPosition() == TAB_NOTIFICATIONS) {
                    notificationsFragment.fillView();
                }
            }
        });
        getTabManager().getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // not needed.
            }

            @Override
            public void onPageSelected(int i) {
                sendAnalyticsEvent(i);
                if (i == TAB_WALLET) {
                    // Calls the wallet's onResume directly every time the pager switches to it.
                    walletFragment.onResume();
                    walletFragment.showPowerSaveModeDialogIfNecessary();
                }
                if (i == TAB_NEWS) {
                    homeFragment.updateHeaderViewForLoggedUser(0);
                }
                // Example: a logged-out user on the wallet (lastTab = 2) swipes to notifications.
                // The dialog appears and the pager goes back to page 2, and lastTab stays
                // unchanged.
                if (i == TAB_NOTIFICATIONS) {
                    if (AppUser.getInstance().getLoggedUser() != null) {
                        notificationsFragment.fillView();
                    } else {
                        showNotLoggedInDialog();
                        getTabManager().selectTab(lastTab);
                    }
                } else {
                    lastTab = i;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // not needed.
            }
        });
    }

    /**
     * Notifications are logged only for logged-in users. Any index outside 0 to 2 sends no event.
     */
    private void sendAnalyticsEvent(int i) {
        switch (i) {
            case TAB_NOTIFICATIONS:
                if (AppUser.isLoggedIn()) {
                    Card360Application.getInstance().sendAnalyticsEvent("screen", "notifications");
                    Card360Application.getInstance().getFirebaseAnalytics().setCurrentScreen(getActivity(), "notifications", null);
                }
                break;
            case TAB_NEWS:
                Card360Application.getInstance().sendAnalyticsEvent("screen", "home");
                Card360Application.getInstance().getFirebaseAnalytics().setCurrentScreen(getActivity(), "home", null);
                break;
            case TAB_WALLET:
                Card360Application.getInstance().sendAnalyticsEvent("screen", "aha card");
                Card360Application.getInstance().getFirebaseAnalytics().setCurrentScreen(getActivity(), "aha card", null);
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press a button, and both buttons return the
     * pager to lastTab.
     */
    private void showNotLoggedInDialog() {
        new android.app.AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.user_not_logged))
                .setPositiveButton(getString(R.string.alert_pos), getOnPositiveButtonClickListener())
                .setNegativeButton(getString(R.string.alert_neg), getOnNegativeButtonClickListener())
                .setCancelable(false)
                .show();
    }

    private DialogInterface.OnClickListener getOnPositiveButtonClickListener() {
        return (dialog, which) -> {
            getTabManager().selectTab(lastTab);
            // Login is started with the news tab index after the pager has moved back.
            onProceedToLogin(TAB_NEWS);
        };
    }

    private DialogInterface.OnClickListener getOnNegativeButtonClickListener() {
        return (dialog, which) -> getTabManager().selectTab(lastTab);
    }

    @Override
    public void onOpenUserExperience() {
        Intent intent = new Intent(getActivity(), ExperienceActivity.class);
        intent.putExtra("url", getString(R.string.experiences_link));
        startActivity(intent);
    }

    @Override
    public void onProceedToNewsDetails(String newsDetailLink, String newsDetailTitle) {
        // A null link is ignored, while a null title is passed on as it is.
        if (newsDetailLink != null) {
            loadFragmentOverTab(WebViewFragment.newInstance(newsDetailLink, newsDetailTitle));
        }
    }

    @Override
    public void onGoToRewards() {
        // setListener must have been called before this callback, because listener is used without
        // a null check.
        listener.onGoToRewards();
    }

    @Override
    public void reloadView() {
        if (getActivity() != null) {
            // The header and wallet updates are posted to the UI thread, so reloadView may be
            // called from any thread. Nothing happens once the fragment is detached from its
            // activity.
            getActivity().runOnUiThread(() -> {
                        updateHomeViewHeader();
                        updateWalletFragment();
                    }
            );
        }
    }

    public void updateHomeViewHeader() {
        if (homeFragment != null) {
            homeFragment.updateHeaderViewForLoggedUser(0);
        }
    }

    @Override
    public void onExperienceItemClick(Bundle bundle) {
        // A new details fragment is created on each click, and the field keeps only the latest
        // one.
        experienceDetailsFragment = new ExperienceDetailsFragment();
        experienceDetailsFragment.setArguments(bundle);
        loadFragmentOverTab(experienceDetailsFragment);
    }

    @Override
    public void onNotificationItemClicked(Bundle bundle) {
        notificationsDetailsFragment = new NotificationsDetailsFragment();
        notificationsDetailsFragment.setListener(this);
        notificationsDetailsFragment.setArguments(bundle);
        loadFragmentOverTab(notificationsDetailsFragment);
    }

    @Override
    public void onClickRetryNotifications() {
        notificationsFragment.onButtonClickRetryingPagingList();
    }

    @Override
    public void onWalletItemClick(String link, String title) {
        if (link != null) {
            // The tag "webViewOnTop" names this overlay. A null link opens nothing.
            loadFragmentOverTab(WebViewFragment.newInstance(link, title, true, false), "webViewOnTop");
        }
    }

    public void onLandscapeOrientationChange() {
        // If the pager is missing while the fragment is added, the children are rebuilt through
        // initFragments.
        if ((getTabManager() == null || getTabManager().getViewPager() == null) && isAdded()) {
            initFragments(getTabsAdapter());
        }
        if (getTabManager() != null && getTabManager().getViewPager() != null
                && getTabManager().getViewPager().getCurrentItem() == 2) {
            walletFragment.onLandscapeOrientationChange();
        }
    }

    @Override
    public void onMoreInformationClicked(String link) {
        if (link != null) {
            loadFragmentOverTab(WebViewFragment.newInstance(link, getString(R.string.further_information), true, false));
        }
    }

    /**
     * Parameters come in the order title, then link, the reverse of onProceedToNewsDetails.
     */
    public void setNewsDetail(String newsDetailTitle, String newsDetailLink) {
        this.newsDetailTitle = newsDetailTitle;
        this.newsDetailLink = newsDetailLink;
    }

    public interface Listener {
        void onGoToRewards();
    }

    public void updateWalletFragment() {
        Activity activity = getActivity();
        if (activity != null) {
            // walletFragment must already have been created by initFragments when this runs.
            activity.runOnUiThread(() -> walletFragment.updateView());
        }
    }
}
