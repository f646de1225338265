/*
 * Hosts a three-page pager (QR scanner, rewards, quests) and acts as the single listener for its
 * child list fragments. It opens their detail pages either over the tab through
 * loadFragmentOverTab or full screen through the host-supplied Listener. A page change listener
 * installed in onViewCreated gates each page by login state and the logged user's isOver24 flag.
 * When a page is refused, it shows a dialog and sends the user back to lastTab, the shared state
 * behind every such bounce, the dialog buttons and selectLastTab. Push routing needs the detail,
 * deep link and My-list setters called before openFromPushNotification's delayed task runs, and
 * setListener must be called before anything opens full screen.
 */
package at.ixronex.card360.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.domain.RefreshToken;
import at.ixronex.card360.models.Quest;
import at.ixronex.card360.models.Sponsor;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.TabsAdapter;

public class Tab2Fragment extends BaseTabFragment implements QuestsFragment.OnItemButtonClickListener, RewardsFragment.OnItemButtonClickListener, QuestsFragment.OnProceedToMyQuestsListener, RewardsFragment.OnProceedToMyRewardsListener, HeaderFragment.ListHeaderListener, MyRewardsFragment.MyRewardListener, RewardDetailsFragment.Listener, MyQuestsFragment.Listener, QuestsListInEventFragment.OnItemButtonClickListener, WebViewFragment.ReloadListsListener {

    /**
     * Page indices. They match the order in which initFragments adds the pages to the adapter, so
     * changing that order means changing these values too.
     */
    public static final int TAB_QR_CODE_SCANNER = 0;
    public static final int TAB_REWARDS = 1;
    public static final int TAB_QUESTS = 2;
    /**
     * Request code sent with the camera permission request. Because the request goes through
     * ActivityCompat on the activity, the answer is delivered to the activity's permission
     * callback.
     */
    public static final int PERMISSION_REQUEST_CAMERA_CODE = 101;
    private QRCodeScannerFragment qrCodeScannerFragment;
    private QuestsFragment questsFragment;
    private RewardsFragment rewardsFragment;
    private Listener listener;
    private MyRewardsFragment myRewardsFragment;
    private RewardDetailsFragment rewardDetailsFragment;
    /**
     * Routing data read only by openFromPushNotification, filled in through the public setters
     * near the end of the class.
     */
    private String questDetailLink, questDeepLink, questDetailTitle;
    private String rewardDetailLink, rewardDeepLink, rewardDetailTitle;
    /**
     * Set to true by setMyQuests and setMyRewards; nothing in this class sets them back to false.
     */
    private boolean isMyQuests, isMyRewards;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
        Each Fragment (Tab) that you want to show in this Tab, you need to create it and add it to the tabAdapter
     */
    @Override
    protected void initFragments(TabsAdapter tabAdapter) {
        // initialize and add the fragments to the pager adapter
        rewardsFragment = new RewardsFragment();
        rewardsFragment.setListHeaderListener(this);
        rewardsFragment.setOnListHeaderListener(this);
        rewardsFragment.setOnProceedToMyRewardsListener(this);
        rewardsFragment.setOnItemButtonClickListener(this);

        questsFragment = new QuestsFragment();
        questsFragment.setListHeaderListener(this);
        questsFragment.setOnListHeaderListener(this);
        questsFragment.setOnProceedToMyQuestsListener(this);
        questsFragment.setOnItemButtonClickListener(this);

        // This single instance is the one shown by onMyRewardsClicked and onGoToMyListClicked and
        // refreshed by onRewardRedeemed; it is not added to the pager.
        myRewardsFragment = new MyRewardsFragment();
        myRewardsFragment.setMyRewardListener(this);

        qrCodeScannerFragment = QRCodeScannerFragment.newInstance();
        // The add order fixes the page index: scanner 0, rewards 1, quests 2.
        tabAdapter.addFragment(qrCodeScannerFragment, R.layout.tab_barcode_reader);
        tabAdapter.addFragment(rewardsFragment, R.layout.tab_rewards);
        tabAdapter.addFragment(questsFragment, R.layout.tab_quests);
    }

    @Override
    public void reloadView() {
        // Without an activity the fragment is detached and there is no UI thread to post to.
        if(getActivity() == null)
            return;

        getActivity().runOnUiThread(() -> {
            // Users flagged over 24 are moved to the quests page, because the pager listener does
            // not let them stay on rewards.
            if (AppUser.isLoggedIn() && AppUser.getInstance().getLoggedUser().isOver24()) {
                getTabManager().selectTab(TAB_QUESTS);
            }
            // Both lists reload whichever page is visible.
            rewardsFragment.reloadViewForLoggedUser(rewardsFragment);
            questsFragment.reloadViewForLoggedUser(questsFragment);
        });
    }

    public void sendListsRequests() {
        if(getActivity() == null)
            return;

        // Only the visible list is requested: rewards on page 1, quests on page 2, and nothing on
        // the scanner page.
        if (rewardsFragment != null && getTabManager().getViewPager().getCurrentItem() == TAB_REWARDS) {
            rewardsFragment.sendRewardsRequest();
        }
        if (questsFragment != null && getTabManager().getViewPager().getCurrentItem() == TAB_QUESTS) {
            questsFragment.sendQuestsRequest();
        }
    }

    public void updateViewHeader() {
        // Returns while the tab manager is not available; otherwise refreshes only the header of
        // the visible list.
        if(getTabManager() == null)
            return;

        if (getTabManager().getViewPager().getCurrentItem() == TAB_REWARDS) {
            if(rewardsFragment != null){
                rewardsFragment.updateRewardViewHeader();
            }
        }
        if (getTabManager().getViewPager().getCurrentItem() == TAB_QUESTS) {
            if(questsFragment != null) {
                questsFragment.updateQuestViewHeader();
            }
        }
    }

    /**
     * Last page the user was allowed to stay on, and the target whenever a page is refused. It
     * starts at rewards, and onViewCreated moves it to quests for users flagged over 24.
     */
    private int lastTab = TAB_REWARDS;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ViewPager viewPager = getTabManager().getViewPager();
        if (AppUser.isLoggedIn() && AppUser.getInstance().getLoggedUser().isOver24()) {
            // set the page to the quests if the user is 24+
            viewPager.setCurrentItem(TAB_QUESTS);
            // because the page change listener will not be triggered
            lastTab = TAB_QUESTS;
        } else {
            viewPager.setCurrentItem(TAB_REWARDS);
        }

        // The listener is added after the initial page is set, so that first selection sends no
        // analytics event and no list request.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only a real change of page clears the HomeActivity's disposables, and the cast
                // requires the host to be HomeActivity. Reselecting lastTab after a refusal fires
                // this again with position equal to lastTab, so that pass skips the clearing.
                if (lastTab != position) {
                    ((HomeActivity) getActivity()).clearCompositeDisposable();
                }

                // send the GA event
                sendAnalyticsEvent(position);

                // start the scanning preview when the first page is selected only
                if (position == TAB_QR_CODE_SCANNER) {
                    // Runs before the gating below, so a refused scanner page still starts the
                    // preview. The bounce back fires this listener again with a list page, which
                    // releases it.
                    startPreview();
                } else {
                    releasePreview();
                    if (AppUser.isLoggedIn()) {
                        // update profile
                        ((HomeActivity) getActivity()).sendUpdateProfile();

                        sendListsRequests();
                    }
                }

                // check if user is over 24 y.o.
                if (AppUser.isLoggedIn() && AppUser.getInstance().getLoggedUser().isOver24()) {
                    // Example: an over-24 user on quests (lastTab 2) swipes to rewards. The age
                    // dialog shows and page 2 is selected again, which fires this listener for
                    // page 2 and keeps lastTab at 2.
                    if (position == TAB_REWARDS) {
                        // keep the last tab selected
                        showOver24AlertDialog(true);
                        getTabManager().selectTab(lastTab);
                    } else {
                        // TAB_QUESTS or TAB_QR_CODE_SCANNER
                        lastTab = position;
                    }
                } else {
                    // Logged-out users may view both lists but not the scanner.
                    if (!AppUser.isLoggedIn()) {
                        // user is not logged
                        // send the http request for the current list
                        sendListsRequests();

                        // Only list pages are remembered, so in this branch lastTab never points
                        // at the scanner.
                        if (position > TAB_QR_CODE_SCANNER) {
                            lastTab = position;
                        }

                        if(position == TAB_QR_CODE_SCANNER){
                            // keep the last tab selected
                            showOver24AlertDialog(false);

                            // Example: a logged-out user on rewards (lastTab 1) who swipes to page
                            // 0 gets the login dialog, and page 1 is reselected through selectTab.
                            // Coming from quests, page 2 is reselected through the tab manager.
                            if(lastTab == TAB_REWARDS) {
                                selectTab(TAB_REWARDS);
                            } else {
                                getTabManager().selectTab(lastTab);
                            }
                        }
                    } else {
                        // A logged-in user under 24 who reaches the scanner page needs camera
                        // permission; lastTab is not moved to the scanner here.
                        if (position == TAB_QR_CODE_SCANNER) {
                            selectLeftTabIfPermissionForCameraIsGranted();
                        } else {
                            lastTab = position;
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Sends one screen event per page: quests always, the scanner only when logged in, and rewards
     * only when logged in and not over 24. A logged-out user on rewards produces no event.
     */
    private void sendAnalyticsEvent(int position) {
        // send the GA event
        switch (position) {
            case TAB_QUESTS:
                Card360Application.getInstance().sendAnalyticsEvent("screen", "quests list");
                // use this for new updated Google Analytics
                Card360Application.getInstance().getFirebaseAnalytics().setCurrentScreen(getActivity(), "quests list", null);
                break;

            case TAB_QR_CODE_SCANNER:
                if (AppUser.isLoggedIn()) {
                    Card360Application.getInstance().sendAnalyticsEvent("screen", "qr scan");
                    // use this for new updated Google Analytics
                    Card360Application.getInstance().getFirebaseAnalytics().setCurrentScreen(getActivity(), "qr scan", null);
                }
                break;

            case TAB_REWARDS:
                if (AppUser.isLoggedIn() && !AppUser.getInstance().getLoggedUser().isOver24()) {
                    Card360Application.getInstance().sendAnalyticsEvent("screen", "rewards list");
                    // use this for new updated Google Analytics
                    Card360Application.getInstance().getFirebaseAnalytics().setCurrentScreen(getActivity(), "rewards list", null);
                }
                break;
        }
    }

    public void startPreview() {
        qrCodeScannerFragment.startPreview();
    }

    /**
     * Does nothing while the scanner page has not been created.
     */
    public void releasePreview() {
        if(qrCodeScannerFragment != null){
            qrCodeScannerFragment.releasePreview();
        }
    }

    /**
     * The scanner page is selected again only when camera permission is already granted. Otherwise
     * the permission is requested, with an explanation dialog first if the user denied it before.
     */
    private void selectLeftTabIfPermissionForCameraIsGranted() {
        // select the tab with the camera view
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            // if the permission has been denied previously
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)) {
                // the dialog wil be displayed to prompt the user
                showPermissionCammeraRequestDescriptionDialog();
            } else {
                // request permission
                requestCameraPermission();
            }
        } else {
            // camera permission already granted
            getTabManager().selectTab(TAB_QR_CODE_SCANNER);
        }
    }

    /**
     * The result arrives in the activity's permission callback with
     * PERMISSION_REQUEST_CAMERA_CODE, not as a return value here.
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.CAMERA},
                PERMISSION_REQUEST_CAMERA_CODE);
    }

    /**
     * The only button, OK, launches the permission request, and the dialog cannot be dismissed any
     * other way.
     */
    private void showPermissionCammeraRequestDescriptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // request persmission
                        requestCameraPermission();
                    }
                })
                .setCancelable(false);
        builder.setMessage(R.string.description_for_camera_permission_request);
        builder.show();
    }

    /**
     * Passing true shows the age message with a single button. Passing false shows the
     * not-logged-in message and adds a login button. Every button reselects lastTab, and neither
     * version can be cancelled with back or an outside tap.
     */
    private void showOver24AlertDialog(boolean userIsOver24) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setNegativeButton(getString(R.string.alert_neg), getOnNegativeButtonClickListener())
                .setCancelable(false);
        if (userIsOver24) {
            builder.setMessage(R.string.age_dialog_text);
        } else {
            // not logged
            builder.setMessage(R.string.user_not_logged);
            // Opens the login flow aimed at rewards, then reselects lastTab so the pager does not
            // stay on the scanner.
            builder.setPositiveButton(R.string.alert_pos, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // go to login
                    onProceedToLogin(TAB_REWARDS);
                    // keep the last tab selected
                    getTabManager().selectTab(lastTab);
                }
            });
        }
        builder.show();
    }

    @Override
    public void openFromPushNotification(final int tabNumber) {
        // Waits 500 ms before routing. While a token refresh runs it re-posts itself every 500 ms,
        // with no retry limit. Routing priority: quest deep link, reward deep link, reward detail
        // (tab 1), quest detail (tab 2), then the My lists. A deep link is cleared once opened, so
        // a later link is not overtaken by it; the detail fields are not reset here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(RefreshToken.isRefreshing) {
                    Log.v(Tab2Fragment.class.getSimpleName(), "delaying handling deep link because of token refresh");
                    openFromPushNotification(tabNumber);
                } else if (!TextUtils.isEmpty(questDeepLink)) {
                    selectTab(TAB_QUESTS);
                    questsFragment.onClickIWill(questDeepLink, "Quest", null, false);
                    questDeepLink = null;
                } else if (!TextUtils.isEmpty(rewardDeepLink)) {
                    selectTab(TAB_REWARDS);
                    rewardsFragment.onClickIWill(rewardDeepLink, "Reward", null, false);
                    rewardDeepLink = null;
                } else if (tabNumber == 1 && !TextUtils.isEmpty(rewardDetailLink) && !TextUtils.isEmpty(rewardDetailTitle)) {
                    selectTab(1);
                    rewardsFragment.onClickIWill(rewardDetailLink, rewardDetailTitle, null, false);
                } else if (tabNumber == 2 && !TextUtils.isEmpty(questDetailLink) && !TextUtils.isEmpty(questDetailTitle)) {
                    selectTab(TAB_QUESTS);
                    questsFragment.onClickIWill(questDetailLink, questDetailTitle, null, false);
                } else {
                    // Fallback: tab number 1 means rewards, and any other value takes the quests
                    // branch. Example: with tabNumber 2, isMyQuests true and a logged user, a new
                    // My quests page opens over the tab. The same request while logged out shows
                    // the login dialog and then selects the quests page.
                    if (tabNumber == 1) {
                        selectTab(2);
                        selectTab(1);
                        // Logged out with isMyRewards false, this route ends on the rewards page
                        // with nothing opened over it.
                        if (AppUser.getInstance().getLoggedUser() != null && isMyRewards) {
                            MyRewardsFragment fragment = new MyRewardsFragment();
                            fragment.setMyRewardListener(Tab2Fragment.this);
                            loadFragmentOverTab(fragment);
                        } else {
                            if (isMyRewards) {
                                showNotLoggedInDialog();
                            }
                        }
                    } else {
                        if (AppUser.getInstance().getLoggedUser() != null && isMyQuests) {
                            MyQuestsFragment fragment = new MyQuestsFragment();
                            fragment.setListener(Tab2Fragment.this);
                            loadFragmentOverTab(fragment);
                        } else {
                            if (isMyQuests) {
                                showNotLoggedInDialog();
                            }
                            selectTab(2);
                        }
                    }
                }
            }
        }, 500);
    }

    /**
     * Built fresh for each dialog; it reselects whatever lastTab holds at the moment of the tap.
     */
    private DialogInterface.OnClickListener getOnNegativeButtonClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getTabManager().selectTab(lastTab);
            }
        };
    }

    /**
     * Unlike showOver24AlertDialog, this dialog can be cancelled, and its negative button only
     * closes it without touching the pager.
     */
    private void showNotLoggedInDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.user_not_logged))
                .setPositiveButton(getString(R.string.alert_pos), (dialog, which) -> {
                    onProceedToLogin(TAB_REWARDS);
                })
                .setNegativeButton(getString(R.string.alert_neg), null)
                .show();
    }

    /**
     * When no user is logged in and the link is not external, the URL opens in an outside browser.
     * In every other case, including every logged-in one, it loads in the in-app web view over the
     * tab. Example: no user with external false goes to the browser; no user with external true
     * goes to the web view.
     */
    @Override
    public void onClickIWantItInRewards(String url, String title, boolean external) {
        // check if we have the user logged in
        if (AppUser.getInstance().getLoggedUser() == null && !external) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Targets one browser package first. If that package is not installed, startActivity
            // throws ActivityNotFoundException and the intent is sent again without a package, so
            // the system picks a handler.
            intent.setPackage("com.android.chrome");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                intent.setPackage(null);
                startActivity(intent);
            }
        } else {
            loadWebViewFragment(url, title);
        }
    }

    @Override
    public void onClickRetryRewards() {
        rewardsFragment.onButtonClickRetryingPagingList();
    }

    @Override
    public void onClickRetryQuests() {
        if (questsFragment != null)
            questsFragment.onButtonClickRetryingPagingList();
    }

    private void loadPageInBrowser(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(url)));
    }

    /**
     * A null URL opens nothing; the new page gets this fragment as its ReloadListsListener.
     */
    private void loadWebViewFragment(String url, String title, Integer questId) {
        if (url != null) {
            WebViewFragment fragment = WebViewFragment.newInstance(url, title, questId);
            fragment.setReloadListsListener(this);
            loadFragmentOverTab(fragment);
        }
    }

    private void loadWebViewFragment(String url, String title) {
        if (url != null) {
            WebViewFragment fragment = WebViewFragment.newInstance(url, title);
            fragment.setReloadListsListener(this);
            loadFragmentOverTab(fragment);
        }
    }

    /**
     * Uses the same browser-or-web-view choice as onClickIWantItInRewards, but here the deciding
     * flag is whether the user is already awarded or activated. The quest id is passed on only to
     * the web view.
     */
    @Override
    public void onClickIWantItInQuest(String url, String title, Integer questId, boolean
            isUserAlreadyAwardedOrActivated) {
        // check if we have the user logged in
        if (AppUser.getInstance().getLoggedUser() == null && !isUserAlreadyAwardedOrActivated) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.chrome");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                intent.setPackage(null);
                startActivity(intent);
            }
        } else {
            loadWebViewFragment(url, title, questId);
        }
    }

    @Override
    public void onClickEvent(Bundle bundle) {

        // The event page is built from the caller's bundle, and its item button clicks come back
        // to this fragment.
        QuestsListInEventFragment fragment = new QuestsListInEventFragment();
        fragment.setArguments(bundle);
        fragment.setOnItemButtonClickListener(this);

        loadFragmentOverTab(fragment);

    }

    @Override
    protected void handleVVVActivationSuccess() {

    }

    @Override
    public void onMyQuestsClicked() {
        // A new My quests page is created on every call, while My rewards reuses one instance.
        MyQuestsFragment fragment = new MyQuestsFragment();
        fragment.setListener(this);
        loadFragmentOverTab(fragment);
    }

    @Override
    public void onMyRewardsClicked() {
        loadFragmentOverTab(myRewardsFragment);
    }

    @Override
    public void onRewardDetails(final Bundle bundle) {

        // Opens full screen through the host listener rather than over the tab. setListener must
        // have been called first, because listener is used without a null check.
        rewardDetailsFragment = new RewardDetailsFragment();
        rewardDetailsFragment.setArguments(bundle);
        rewardDetailsFragment.setListener(this);

        listener.onLoadFullScreenFragment(rewardDetailsFragment);

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onSponsorClicked(final Sponsor sponsor) {
        // A sponsor without a link opens nothing; otherwise the link opens full screen, titled
        // with the sponsor name.
        if (sponsor.getLink() != null) {

            listener.onLoadFullScreenFragment(WebViewFragment.newInstance(sponsor.getLink(), sponsor.getName()));
        }
    }

    @Override
    public void onRewardRedeemed() {
        // Refreshes the instance created in initFragments, not the one openFromPushNotification
        // creates.
        myRewardsFragment.updateList();
    }


    @Override
    public void onQuestClicked(final Quest quest) {
        // Quests without a detail link are ignored. Otherwise an analytics event is sent and the
        // page opens over the tab with the quest id.
        if (quest.getDetailLink() != null) {
            Card360Application.getInstance().sendAnalyticsEvent("event", "my_quest_detail");

            loadFragmentOverTab(WebViewFragment.newInstance(quest.getDetailLink(), quest.getTitle(), quest.getId()));
        }
    }

    /**
     * Returns the pager to the last page the user was allowed on.
     */
    public void selectLastTab() {
        selectTab(lastTab);
    }

    @Override
    public void onBackFromWebView() {
        // Refreshes both lists whichever page is visible, unlike sendListsRequests. It then calls
        // reloadView, which may also move an over-24 user to quests.
        rewardsFragment.sendRewardsRequest();
        questsFragment.sendQuestsRequest();
        reloadView();
    }


    @Override
    public void onGoToMyListClicked() {
        if (getActivity() == null)
            return;

        // Opens the My list that matches the visible page; on the scanner page nothing opens.
        if (rewardsFragment != null && getTabManager().getViewPager().getCurrentItem() == TAB_REWARDS) {
            loadFragmentOverTab(myRewardsFragment);
        }
        if (questsFragment != null && getTabManager().getViewPager().getCurrentItem() == TAB_QUESTS) {
            MyQuestsFragment fragment = new MyQuestsFragment();
            fragment.setListener(this);
            loadFragmentOverTab(fragment);
        }

    }

    /**
     * The parameters come title first, then link.
     */
    public void setQuestDetail(String questDetailTitle, String questDetailLink) {
        this.questDetailTitle = questDetailTitle;
        this.questDetailLink = questDetailLink;
    }

    public void setRewardDetail(String rewardDetailTitle, String rewardDetailLink) {
        this.rewardDetailTitle = rewardDetailTitle;
        this.rewardDetailLink = rewardDetailLink;
    }

    /**
     * openFromPushNotification consumes this value and clears it after opening it.
     */
    public void setQuestDeepLink(String questDeepLink) {
        this.questDeepLink = questDeepLink;
    }

    public void setRewardDeepLink(String rewardDeepLink) {
        this.rewardDeepLink = rewardDeepLink;
    }

    public void setMyQuests() {
        isMyQuests = true;
    }

    public void setMyRewards() {
        isMyRewards = true;
    }

    /**
     * Implemented by the host to show a fragment full screen; onRewardDetails and onSponsorClicked
     * use it.
     */
    public interface Listener {
        void onLoadFullScreenFragment(Fragment fragment);
    }
}
