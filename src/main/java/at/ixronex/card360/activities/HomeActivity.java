/*
 * Runs the app's main screen: a pager of four tabs (home, rewards, a web view of advantages, and
 * profile settings) whose fragments call back into the activity. Notification actions and deep
 * links are turned into a pending tab in preSetTabNumber, and tab-selection side effects wait
 * until that tab has been applied. While a user is logged in, resuming the activity can refresh
 * the session token, reload the profile and download and verify the card, and failures end in
 * logout. Network requests are kept in one list so they can be cancelled together on pause, tab
 * switch or token refresh. GDPR consent is checked after a new login and at startup when an SLF
 * card is cached.
 */
package at.ixronex.card360.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import at.ixronex.card360.R;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.cache.DataCache;
import at.ixronex.card360.constants.Urls;
import at.ixronex.card360.domain.AddOrganization;
import at.ixronex.card360.domain.RefreshToken;
import at.ixronex.card360.enums.CardType;
import at.ixronex.card360.enums.DownloadCardMessage;
import at.ixronex.card360.enums.TitleMessage;
import at.ixronex.card360.fragments.ProfileFragment;
import at.ixronex.card360.fragments.Tab1Fragment;
import at.ixronex.card360.fragments.Tab2Fragment;
import at.ixronex.card360.fragments.WebViewFragment;
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.models.Card;
import at.ixronex.card360.models.EncryptedCardData;
import at.ixronex.card360.models.ServerDate;
import at.ixronex.card360.models.User;
import at.ixronex.card360.models.UserAPICredentials;
import at.ixronex.card360.notification.Notifier;
import at.ixronex.card360.parser.ContentParser;
import at.ixronex.card360.provider.DataProvider;
import at.ixronex.card360.requests.CardRequest;
import at.ixronex.card360.requests.DeleteCardRequest;
import at.ixronex.card360.requests.IsCardActiveRequest;
import at.ixronex.card360.requests.LogoutRequest;
import at.ixronex.card360.requests.ProfileRequest;
import at.ixronex.card360.requests.RefreshTokenRequest;
import at.ixronex.card360.requests.RemovePushTokenRequest;
import at.ixronex.card360.util.AppPreferences;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.ServerConnection;
import at.ixronex.card360.util.TabManager;
import at.ixronex.card360.util.TabsAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorsatra.ease_connect.requests.BaseRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.melvitra.consent.ConsentManager;
import com.melvitra.consent.ConsentManagerFactory;
import com.melvitra.consent.data.GdprNetwork;
import com.melvitra.notification.NotificationHandler;
import com.melvitra.support.domain.UseCase;
import com.melvitra.support.domain.UseCaseHandler;
import com.tjeannin.apprate.AppRate;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Receives the results of card, logout, token, profile and push-token requests and the callbacks
 * of the tab fragments, so most request outcomes end in a method of this class.
 */
public class HomeActivity extends AppCompatActivity
        implements DeleteCardRequest.Listener, LogoutRequest.Listener,
        Tab2Fragment.Listener, Tab1Fragment.Listener, ProfileFragment.Listener, RemovePushTokenRequest.Listener,
        CardRequest.Listener, IsCardActiveRequest.Listener, RefreshTokenRequest.Listener {
    private static final String TAG = "HomeActivity";
    public static final String WEBVIEW_TAG = "webViewOnTop";
    /**
     * Sentinel for "no pending preset tab"; while preSetTabNumber holds any other value, the tab
     * listener skips performActionAfterSelectTab.
     */
    public static final int DEFAULT_TAB = -1;
    /**
     * These indexes match the order in which initView adds fragments to the adapter: 0 home, 1
     * rewards, 2 advantages web view, 3 settings/profile. TAB_WEBVIEW is also passed to
     * tab2Fragment.preSetTab as that fragment's own inner tab index.
     */
    private static final int TAB_HOME = 0;
    private static final int TAB_REWARDS = 1;
    private static final int TAB_WEBVIEW = 2;
    private static final int TAB_SETTINGS = 3;
    /**
     * In-flight requests, kept so clearRequests can cancel them all; entries are added by most
     * request-sending methods here and by fragments through addLaunchedRequest.
     */
    private final ArrayList<BaseRequest> requests;
    @BindView(R.id.fl_full_screen_additional_fragment_container)
    protected FrameLayout flFullScreenAdditionalFragmentContainer;
    @BindView(R.id.container_progress)
    protected View progress;
    /**
     * Cancelled in onPause when it is set, so no dialog held here outlives the visible activity.
     */
    private AlertDialog alert;
    private OrientationEventListener mOrientationListener;
    private TabManager tabManager;
    private TabsAdapter tabsAdapter;
    /**
     * True between refreshWholeSession and the refresh result; while set, sendUpdateProfile does
     * nothing and onResume starts no second refresh.
     */
    private boolean isTokenRefreshing;
    /**
     * Tab to select once intent handling is done; it is reset to DEFAULT_TAB as soon as it is
     * applied.
     */
    private int preSetTabNumber = DEFAULT_TAB;
    private Tab2Fragment tab2Fragment;
    private Tab1Fragment tab1Fragment;
    private ProfileFragment profileFragment;
    /**
     * Created lazily by getCompositeDisposable and set back to null by clearCompositeDisposable,
     * so each tab visit starts with a fresh container.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Fragment at TAB_WEBVIEW; performActionAfterSelectTab reloads it or replaces the field with a
     * new instance.
     */
    private WebViewFragment advantagesFragment;

    /**
     * Non-null only while registered; registerRefreshReceiver and unregisterRefreshReceiver use
     * this to avoid double registration and double unregistration.
     */
    RefreshReceiver refreshReceiver;

    /**
     * Sets the listener and adapter to null until onCreate builds them; requests is final, so the
     * list created here is the one used for the activity's whole life.
     */
    public HomeActivity() {
        mOrientationListener = null;
        tabsAdapter = null;
        isTokenRefreshing = false;
        requests = new ArrayList<>();
    }


    /**
     * Views are bound before initView uses them, preferences and the server connection are set up
     * before any request, and the orientation listener is only created here; onResume enables it
     * and onPause disables it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        Card360Application.getInstance().navigator().setActivity(this);
        if (!AppPreferences.isInitialised()) {
            AppPreferences.init(this);
        }
        ServerConnection.initServerConnection(this);
        // Create builder
        AlertDialog.Builder rateDialogBuilder = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.rate_body))
                .setPositiveButton(getString(R.string.rate_pos), null)
                .setNegativeButton(getString(R.string.rate_neg), null)
                .setNeutralButton(getString(R.string.rate_neut), null);
        // Shows the custom rate dialog built above once the app has been launched at least seven
        // times.
        new AppRate(this)
                .setCustomDialog(rateDialogBuilder)
                .setMinLaunchesUntilPrompt(7)
                .init();
        // Calls tab1Fragment.onLandscapeOrientationChange when the device turns from near-portrait
        // into landscape. Near-portrait means below 60, above 300, or between 120 and 240 degrees;
        // landscape means 60 to 120 or 240 to 300. For example, a previous reading of 10 followed
        // by 90 fires the call, while 90 followed by 100 does not, because the previous reading
        // was already landscape.
        mOrientationListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_NORMAL) {
            int previousOrientation;

            @Override
            public void onOrientationChanged(int orientation) {
                // Only the home tab reacts; previousOrientation is still updated on other tabs, so
                // coming back to home does not compare against a stale reading.
                if (tabManager.getViewPager().getCurrentItem() == 0) {
                    int thR = 60, ttR = 300, tbR = 240, tbL = 120;
                    if ((previousOrientation < thR || previousOrientation > ttR ||
                            (previousOrientation > tbL && previousOrientation < tbR)) &&
                            ((orientation > thR && orientation < tbL) ||
                                    (orientation > tbR && orientation < ttR))) {
                        tab1Fragment.onLandscapeOrientationChange();
                    }
                }
                previousOrientation = orientation;
            }
        };
        // initView must run first: it creates the tab fragments that handleIntentExtras and the
        // listeners use.
        initView();
        checkVVVCardStatus();

    }

    /**
     * Lets fragments register their requests so the activity's clearRequests also cancels them.
     */
    public void addLaunchedRequest(BaseRequest request) {
        requests.add(request);
    }

    /**
     * Maps a notification action or a deep link in the intent to a pending tab (preSetTabNumber)
     * and, where needed, to a preset inner tab or detail page in a tab fragment. The caller then
     * selects preSetTabNumber: initView does it right away, onNewIntent after a delay.
     */
    private void handleIntentExtras(Intent intent) {
        Log.v(TAG, "[handleIntentExtras]");
        NotificationHandler ownHandler =
                new NotificationHandler();
        // Returns true for each recognised action, false otherwise; unknown actions change no tab.
        ownHandler.handleIntent(intent, data -> {
                    Log.v(TAG, "[onNotificationAction] " + data.action());
                    switch (data.action()) {
                        case "quests":
                            preSetTabNumber = TAB_REWARDS;
                            tab2Fragment.preSetTab(TAB_WEBVIEW);
                            return true;
                        case "rewards":
                            preSetTabNumber = TAB_REWARDS;
                            tab2Fragment.preSetTab(TAB_REWARDS);
                            return true;
                        case "notification":
                            preSetTabNumber = TAB_HOME;
                            tab1Fragment.preSetTab(TAB_HOME);
                            return true;
                        case "benefits":
                            preSetTabNumber = TAB_WEBVIEW;
                            return true;
                        case "myQuests":
                            preSetTabNumber = TAB_REWARDS;
                            tab2Fragment.preSetTab(TAB_WEBVIEW);
                            tab2Fragment.setMyQuests();
                            return true;
                        case "myRewards":
                            preSetTabNumber = TAB_REWARDS;
                            tab2Fragment.preSetTab(TAB_REWARDS);
                            tab2Fragment.setMyRewards();
                            return true;
                        // The news link is only set when the payload carries "link", but the home
                        // tab's inner tab 1 is preset in either case.
                        case "openNews":
                            if (data.data().containsKey("link")) {
                                tab1Fragment.setNewsDetail("News", (String) data.data().get("link"));
                            }
                            preSetTabNumber = TAB_HOME;
                            tab1Fragment.preSetTab(1);
                            return true;
                        // LINK_TEMPLATE is filled with the section ("rewards" or "quests") and the
                        // id from the payload to form the detail URL.
                        case "openReward":
                            if (data.data().containsKey("id")) {
                                String templink = String.format(ServerConnection.LINK_TEMPLATE, "rewards", data.data().get("id"));
                                tab2Fragment.setRewardDetail("Reward", templink);
                            }
                            preSetTabNumber = TAB_REWARDS;
                            tab2Fragment.preSetTab(TAB_REWARDS);
                            return true;
                        case "openQuest":
                            if (data.data().containsKey("id")) {
                                String templink = String.format(ServerConnection.LINK_TEMPLATE, "quests", data.data().get("id"));
                                tab2Fragment.setQuestDetail("Quest", templink);
                            }
                            preSetTabNumber = TAB_REWARDS;
                            tab2Fragment.preSetTab(TAB_WEBVIEW);
                            return true;

                    }
                    return false;
                });
        // Path segments are tested in a fixed order: "card-order" wins over "quests", which wins
        // over "rewards", when more than one appears.
        if (intent.getData() != null) {
            Uri data = intent.getData();
            if (data != null) {
                List<String> params = data.getPathSegments();
                String host = "card-order";
                if (params.contains(host)) {
                    handleDeepLink(host, data, data.toString());
                } else if (params.contains("quests")) {
                    handleDeepLink("quests", data, data.toString());
                } else if (params.contains("rewards")) {
                    handleDeepLink("rewards", data, data.toString());
                }
            }
        }
    }

    /**
     * Logged-out users get the link opened outside the app; logged-in users have it routed to the
     * rewards tab or, for card-order, an add-organization dialog.
     */
    private void handleDeepLink(String type, Uri uri, String link) {
        Log.v(TAG, "[handleDeepLink] " + link);
        if (AppUser.getInstance().getLoggedUser() == null) {
            // Adds webview=1 with '&' if the link already has a query, otherwise with '?'; a link
            // without a query gains "?webview=1".
            if (uri.getQuery() != null) {
                link += "&webview=1";
            } else {
                link += "?webview=1";
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tries one fixed browser package first; if it is not installed, the package is
            // cleared so any app that handles the URL can open it.
            browserIntent.setPackage("com.android.chrome");
            try {
                startActivity(browserIntent);
            } catch (ActivityNotFoundException ex) {
                browserIntent.setPackage(null);
                startActivity(browserIntent);
            }
        } else {
            switch (type) {
                case "rewards":
                    tab2Fragment.setRewardDeepLink(link);
                    preSetTabNumber = TAB_REWARDS;
                    tab2Fragment.preSetTab(TAB_REWARDS);
                    break;
                case "quests":
                    tab2Fragment.setQuestDeepLink(link);
                    preSetTabNumber = TAB_REWARDS;
                    tab2Fragment.preSetTab(TAB_WEBVIEW);
                    break;
                case "card-order":
                    Log.v(TAG, "[card-order] " + link);
                    String query = uri.getQuery();
                    // The query must mention "organization" and split on '=' and '&' into at least
                    // two parts; for "organization=abc" the split gives ["organization","abc"].
                    // The value itself is then read with getQueryParameter.
                    if (!TextUtils.isEmpty(query) && query.contains("organization")) {
                        String[] split = query.split("[=&]");
                        if (split.length > 1) {
                            Log.v(TAG, "[card-order] split: " + split[1]);
                            String organization = uri.getQueryParameter("organization");
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.add_organization_dialog_title)
                                    .setPositiveButton(android.R.string.ok, (dialog, which) -> addOrganization(organization))
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .show();
                        }
                    } else {
                        // A card-order link with no organization query is opened externally, using
                        // the same browser fallback as for logged-out users.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage("com.android.chrome");
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            intent.setPackage(null);
                            startActivity(intent);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs the AddOrganization use case. On success it shows an information dialog and reloads the
     * profile so the new organization is reflected; on failure it shows an error dialog.
     */
    private void addOrganization(String organization) {
        UseCaseHandler.getInstance()
                .execute(new AddOrganization(),
                        new AddOrganization.RequestValues(organization),
                        new UseCase.UseCaseCallback<AddOrganization.ResponseValues>() {
                            @Override
                            public void onSuccess(AddOrganization.ResponseValues response) {
                                Log.v(TAG, "[card-order] add organization success");
                                showAddOrganizationInformationDialog();
                                sendUpdateProfile();
                            }

                            @Override
                            public void onError(AddOrganization.ResponseValues response) {
                                Log.v(TAG, "[card-order] add organization fail");
                                showAddOrganizationError();
                            }
                        });
    }

    private void showAddOrganizationInformationDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.add_organization_dialog_title)
                .setMessage(R.string.adding_organization_dialog_message_general)
                .setNeutralButton(R.string.ok, null);
        builder.create().show();
    }

    /**
     * Only delegates to the superclass; no tab or pending state is saved across recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Delegates to the home tab, which checks whether a child web view with this tag exists.
     */
    private boolean checkIfWebViewIsOnTopByTag(String tag) {
        return tab1Fragment.ifChildWebViewWithTagExists(tag);
    }

    /**
     * Builds the four tab fragments and their adapter, applies intent extras, wires the tab and
     * page listeners, and finally selects any preset tab.
     */
    private void initView() {
        tabsAdapter = new TabsAdapter(getSupportFragmentManager());
        tab1Fragment = new Tab1Fragment();
        tab2Fragment = new Tab2Fragment();
        tab2Fragment.setListener(this);
        tab1Fragment.setListener(this);
        String title = getString(R.string.navigation_drawer_title_advantage);
        advantagesFragment = WebViewFragment.newInstance(Urls.URL_ADVANTAGES, title, false, false);
        profileFragment = new ProfileFragment();
        profileFragment.setListener(this);
        // Adapter order defines the tab indexes used everywhere else; the layout ids passed with
        // them do not follow the same numbering.
        tabsAdapter.addFragment(tab1Fragment, R.layout.tab_1);
        tabsAdapter.addFragment(tab2Fragment, R.layout.tab_2);
        tabsAdapter.addFragment(advantagesFragment, R.layout.tab_4);
        tabsAdapter.addFragment(profileFragment, R.layout.tab_3);

        tabManager = new TabManager(findViewById(android.R.id.content), tabsAdapter);
        // Home is selected before the listeners below are attached, so this first selection
        // triggers no tab action.
        tabManager.selectTab(0);
        // Runs before the listeners are added so the preset tab is only recorded here and then
        // applied at the end of this method.
        handleIntentExtras(getIntent());

        tabManager.getTabLayout().addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // While a preset tab is pending, the default actions are skipped so they do not
                // override the inner tab chosen by the notification or deep link.
                if (preSetTabNumber == DEFAULT_TAB) {
                    performActionAfterSelectTab(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Leaving a tab disposes its profile subscriptions and cancels all tracked
                // requests.
                clearCompositeDisposable();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (preSetTabNumber == DEFAULT_TAB) {
                    performActionAfterSelectTab(tab.getPosition());
                }
            }
        });

        // Swiping is turned off, so pages change only through tab selection.
        tabManager.getViewPager().setPagingEnabled(false);
        tabManager.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last page the user stayed on, other than settings; it starts at 0 and is the page
            // restored when a logged-out user is sent back from settings.
            int lastTab;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                sendAnalyticsEvent(position);
                // Any page change releases the rewards tab's preview first.
                tab2Fragment.releasePreview();
                if (AppUser.isLoggedIn()) {
                    if (position == TAB_HOME || position == TAB_SETTINGS) {
                        sendUpdateProfile();
                    }
                    if (position == TAB_REWARDS) {
                        sendUpdateProfile();
                        tab2Fragment.sendListsRequests();
                        updateRewardViewHeader();
                    }
                } else {
                    // For logged-out users the rewards lists load only when rewards is entered
                    // from another page, not when rewards is selected again.
                    if (position == TAB_REWARDS) {
                        if (lastTab != TAB_REWARDS) {
                            tab2Fragment.sendListsRequests();
                        }
                    }
                }
                // Settings needs a login: a logged-out user on rewards (lastTab 1) who opens
                // settings sees the dialog and is put back on page 1.
                if (position == TAB_SETTINGS && !AppUser.isLoggedIn()) {
                    showNotLoggedInDialog();
                    tabManager.selectTab(lastTab);
                } else if (position == TAB_SETTINGS && AppUser.isLoggedIn()) {
                    profileFragment.reloadView();
                }
                // Settings is never stored as lastTab, so the bounce above cannot return to
                // settings itself.
                if (position < TAB_SETTINGS) {
                    lastTab = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // When the launching activity reports an expired card, the matching dialog is requested;
        // the plain expired case only shows once the window has focus.
        if (getIntent().getBooleanExtra("IS_PROVISIONAL_CARD_EXPIRED", false)) {
            showProvisionalCardExpiredDialog();
        } else if (getIntent().getBooleanExtra("IS_CARD_EXPIRED", false)) {
            showCardExpiredDialog();
        }
        // Applies the tab chosen by handleIntentExtras and clears it so later tab selections run
        // their normal actions again.
        if (preSetTabNumber != DEFAULT_TAB) {
            tabManager.selectTab(preSetTabNumber);
            preSetTabNumber = DEFAULT_TAB;
        }
    }

    /**
     * Lazily recreates the container after clearCompositeDisposable has set it to null.
     */
    public CompositeDisposable getCompositeDisposable() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    /**
     * Cancels all tracked requests as well as disposing subscriptions; a call when no container
     * exists does nothing, so requests stay alive then.
     */
    public void clearCompositeDisposable() {
        if (compositeDisposable != null) {
            clearRequests();
            compositeDisposable.clear();
            compositeDisposable = null;
        }
    }


    /**
     * Reports the visible screen to the app's analytics and to Firebase Analytics under a fixed
     * name per tab.
     */
    private void sendAnalyticsEvent(int currentPage) {
        switch (currentPage) {
            case TAB_HOME:
                Card360Application.getInstance().sendAnalyticsEvent("screen", "home");
                Card360Application.getInstance().getFirebaseAnalytics().setCurrentScreen(this, "home", null);
                break;
            case TAB_REWARDS:
                Card360Application.getInstance().sendAnalyticsEvent("screen", "aha plus");
                Card360Application.getInstance().getFirebaseAnalytics().setCurrentScreen(this, "aha plus", null);
                break;
            case TAB_WEBVIEW:
                Card360Application.getInstance().sendAnalyticsEvent("screen", "benefits");
                Card360Application.getInstance().getFirebaseAnalytics().setCurrentScreen(this, "benefits", null);
                break;
            case TAB_SETTINGS:
                // Settings is only reported for logged-in users, since logged-out users are sent
                // back off that page at once.
                if (AppUser.isLoggedIn()) {
                    Card360Application.getInstance().sendAnalyticsEvent("screen", "settings");
                    Card360Application.getInstance().getFirebaseAnalytics().setCurrentScreen(this, "settings", null);
                }
                break;
        }
    }

    /**
     * A reused activity refreshes the wallet and headers, leaves settings if the user has logged
     * out, then handles the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateWalletFragment();
        updateHomeViewHeader();
        updateRewardViewHeader();
        // Page 3 is the settings tab.
        if (tabManager.getViewPager().getCurrentItem() == 3) {
            if (AppUser.isLoggedIn())
                profileFragment.reloadView();
            else
                tabManager.getViewPager().setCurrentItem(0);
        }
        handleIntentExtras(intent);
        // The preset tab is applied after 700 ms rather than at once; any tab chosen by
        // handleIntentExtras is selected then and reset.
        Handler mHandler = new Handler();
        mHandler.postDelayed(() -> {
            if (preSetTabNumber != DEFAULT_TAB) {
                tabManager.selectTab(preSetTabNumber);
                preSetTabNumber = DEFAULT_TAB;
            }
        }, 700);
    }

    /**
     * Both the dialog button and cancelling it log the user out; the button first opens a map
     * page.
     */
    public void showProvisionalCardExpiredDialog() {
        runOnUiThread(() -> new AlertDialog.Builder(HomeActivity.this)
                .setTitle(R.string.provisional_card_expired_title)
                .setMessage(R.string.provisional_card_expired_message)
                .setNegativeButton(R.string.provisional_card_dialog_button_text, (dialogInterface, i) -> {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/d/viewer?mid=1N10sAbvu8Mj-hUzZsbEyTThHWBc&ll=47.288850151277344%2C9.884495349999952&z=9")));
                    logout();
                })
                .setOnCancelListener(dialogInterface -> {
                    logout();
                })
                .show());
    }

    /** The start found the card expired: the dialog waits until Home has the focus. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && getIntent().getBooleanExtra("IS_CARD_EXPIRED", false)) {
            // Removing the extra makes the dialog appear once, not on every later focus gain.
            getIntent().removeExtra("IS_CARD_EXPIRED");
            showCardExpiredDialog();
        }
    }

    /**
     * Without window focus nothing is shown; callers that may run before focus rely on the
     * IS_CARD_EXPIRED intent extra and onWindowFocusChanged instead.
     */
    public void showCardExpiredDialog() {
        if (hasWindowFocus()) {
            runOnUiThread(() -> new AlertDialog.Builder(HomeActivity.this)
                    .setMessage(DownloadCardMessage.CARD_INACTIVE_FOR_MONTH.getError())
                    .setNegativeButton(android.R.string.ok, (dialogInterface, i) -> {
                        logout();
                    })
                    .setOnCancelListener(dialogInterface -> logout())
                    .show());
        }
    }

    /**
     * The positive button switches to home and asks the home tab to open login.
     */
    private void showNotLoggedInDialog() {
        new AlertDialog.Builder(this).setMessage(getString(R.string.user_not_logged))
                .setPositiveButton(getString(R.string.alert_pos), (dialog, which) -> {
                    tabManager.selectTab(0);
                    tab1Fragment.onProceedToLogin(1);
                })
                .setNegativeButton(getString(R.string.alert_neg), null).show();
    }

    /**
     * Same flow as showNotLoggedInDialog with a message about organisations.
     */
    private void showNotLoggedInDialogForOrganisation() {
        new AlertDialog.Builder(this).setMessage(getString(R.string.user_not_logged_organisation))
                .setPositiveButton(getString(R.string.alert_pos), (dialog, which) -> {
                    tabManager.selectTab(0);
                    tab1Fragment.onProceedToLogin(1);
                })
                .setNegativeButton(getString(R.string.alert_neg), null).show();
    }

    /**
     * Shown when adding an organization fails; its positive button also leads to the home tab's
     * login.
     */
    private void showAddOrganizationError() {
        new AlertDialog.Builder(this).setMessage(getString(R.string.add_organization_error_home))
                .setPositiveButton(getString(R.string.alert_pos), (dialog, which) -> {
                    tabManager.selectTab(0);
                    tab1Fragment.onProceedToLogin(1);
                })
                .setNegativeButton(getString(R.string.alert_neg), null).show();
    }

    /**
     * Per-tab action after a user selection: home centers its inner tab, rewards picks an inner
     * tab by age, and the web view tab reloads its page.
     */
    private void performActionAfterSelectTab(int tabNumber) {
        switch (tabNumber) {
            case TAB_HOME:
                tab1Fragment.setCenterTab();
                break;
            case TAB_REWARDS:
                // Logged-in users who are over 24 start on the rewards tab's right inner tab;
                // everyone else starts on the center one.
                if (AppUser.isLoggedIn() && AppUser.getInstance().getLoggedUser().isOver24()) {
                    tab2Fragment.setRightTab();
                } else {
                    tab2Fragment.setCenterTab();
                }
                break;
            case TAB_WEBVIEW:
                // If the advantages fragment is not initialised, the field is replaced by a new
                // instance instead of reloading the page.
                if (advantagesFragment.isInitialized()) {
                    advantagesFragment.loadWebViewUrl();
                } else {
                    advantagesFragment = WebViewFragment.newInstance(Urls.URL_ADVANTAGES, getString(R.string.navigation_drawer_title_advantage), false, false);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Refreshes the session token while the app is in the foreground and reports the outcome as a
     * broadcast handled by RefreshReceiver.
     */
    public void refreshWholeSession() {
        ActivityManager am = ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        // Importance 100 is the foreground level; the refresh only runs when the first listed
        // process is at or above it.
        if (procInfos != null && procInfos.get(0).importance <= 100) {
            // Pending requests are cancelled first, and isTokenRefreshing makes sendUpdateProfile
            // skip until RefreshReceiver clears the flag.
            clearRequests();
            isTokenRefreshing = true;
            runOnUiThread(() -> showLoadingView(true));
            Log.v(TAG, "[onRefreshWholeSession] start");
            AppPreferences.init(this);
            // The outcome is sent as a broadcast with REFRESH_SUCCESS or REFRESH_FAIL, the latter
            // carrying the response code for RefreshReceiver.
            UseCaseHandler.getInstance().execute(new RefreshToken(), new RefreshToken.RequestValues(), new UseCase.UseCaseCallback<RefreshToken.ResponseValues>() {
                @Override
                public void onSuccess(RefreshToken.ResponseValues response) {
                    Intent intent = new Intent(RefreshToken.REFRESH_SUCCESS);
                    sendBroadcast(intent);
                }

                @Override
                public void onError(RefreshToken.ResponseValues response) {
                    Intent intent = new Intent(RefreshToken.REFRESH_FAIL);
                    intent.putExtra(RefreshToken.RESPONSE_CODE, response.responseCode);
                    sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * Together these decide whether onResume refreshes the session: the first run and a return
     * from login skip it until the GDPR check has passed or the activity has been backgrounded.
     */
    private boolean isFirstRunWithGDPRCheck = true;
    private boolean isBackFromLoginWithGDPRCheck;

    private boolean wasActivityHiddenOrBackgrounded;

    /**
     * Set after a successful login result; onResumeFragments consumes it with one back press that
     * hides the login screen.
     */
    private boolean shouldPreformBackPressedToHideLogin;

    private Notifier getNotifier() {
        return getApp().getNotifier();
    }

    /**
     * Any activity result marks a return from login so onResume skips the session refresh until
     * proceedAfterGdprChecks clears the flag. Result code 123 shows an agreements error; 321
     * carries the card state of the new login.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.v(TAG, "[onActivityResult]");
        isBackFromLoginWithGDPRCheck = true;
        if (resultCode == 123) {
            Card360Application.getInstance().getNotifier().showToastLong(getString(R.string.error_agreements));
        } else if (resultCode == 321) {
            if (data.getBooleanExtra("IS_PROVISIONAL_CARD_EXPIRED", false)) {
                showProvisionalCardExpiredDialog();
            } else if (data.getBooleanExtra("IS_CARD_EXPIRED", false)) {
                // Home has no focus yet: onWindowFocusChanged shows the dialog.
                getIntent().putExtra("IS_CARD_EXPIRED", true);
            } else if (data.getBooleanExtra("IS_CARD_PROVISIONAL", false)) {
                // A provisional card and a normal login take the same path: reload every tab, hide
                // login with a back press on resume, then check GDPR consent for the new user.
                reloadViews();
                shouldPreformBackPressedToHideLogin = true;
                checkGdprForNewSignedInUser();
            } else {
                reloadViews();
                shouldPreformBackPressedToHideLogin = true;
                checkGdprForNewSignedInUser();
            }
        }
        Log.v(TAG, "[onActivityResult] forwarding result to fragment if necessary");
        // Passing the result on lets fragments that started activities receive it too.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 101 && (grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_DENIED)) {
            tab2Fragment.selectLastTab();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (shouldPreformBackPressedToHideLogin) {
            shouldPreformBackPressedToHideLogin = false;
            onBackPressed();
        }
    }

    /**
     * Reloads all four tabs, used after login and logout so they match the new user state.
     */
    private void reloadViews() {
        tab1Fragment.reloadView();
        tab2Fragment.reloadView();
        advantagesFragment.loadWebViewUrl();
        profileFragment.reloadView();
    }

    /**
     * Opens the terms screen with the credentials and card type; its result returns through
     * onActivityResult with request code 555.
     */
    public void openAgbs(String userId, String pw, CardType type) {
        Intent openAgb = new Intent(this, AGBsWebActivity.class);
        openAgb.putExtra("id", userId);
        openAgb.putExtra("pw", pw);
        openAgb.putExtra("card type", type.getType());
        startActivityForResult(openAgb, 555);
    }


    @Override
    protected void onDestroy() {
        getNotifier().removeActivity(this);
        getApp().deIntialize();
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        unregisterRefreshReceiver();
    }


    @Override
    protected void onPause() {
        super.onPause();
        wasActivityHiddenOrBackgrounded = true;
        mOrientationListener.disable();
        if (alert != null) {
            alert.cancel();
        }
        clearRequests();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Card360Application.getInstance().navigator().setActivity(this);
        registerRefreshReceiver();
        if (!AppPreferences.isInitialised()) {
            AppPreferences.init(this);
        }
        ServerConnection.initServerConnection(this);
        getNotifier().addActivity(this);
        // A deleted flag saved elsewhere is shown once as an error dialog, then cleared.
        if (SharedPreferencesHelper.getDeleted()) {
            getNotifier().showCustomDialogFragment(TitleMessage.ERROR, DownloadCardMessage.CARD_DELETED_RESET_ON_OTHER_DEVICE);
            SharedPreferencesHelper.setDeleted(false);
        }
        showLoadingView(false);
        mOrientationListener.enable();
        getApp().updateData(false, true);
        // Refresh needs a logged-in user, a resume that is not the first-run GDPR case (or follows
        // a pause), and no pending return from login. For example, the first onResume after launch
        // skips it, while a resume after onPause with the user on home runs it.
        if (AppUser.isLoggedIn() && (!isFirstRunWithGDPRCheck || wasActivityHiddenOrBackgrounded) && !isBackFromLoginWithGDPRCheck) {
            if (AppUser.isLoggedIn()) {
                if (tabManager.getTabLayout().getSelectedTabPosition() == 0 || tabManager.getTabLayout().getSelectedTabPosition() == 1 || tabManager.getTabLayout().getSelectedTabPosition() == 3) {
                    // The refresh is skipped when returning from landscape mode or while a refresh
                    // is already running; the landscape flag is reset afterwards in either case.
                    if (!AppPreferences.getInstance().getBoolean("back_from_landscape_mode") && !isTokenRefreshing) {
                        refreshWholeSession();
                        AppPreferences.getInstance().setBoolean("back_from_landscape_mode", false);
                    }
                }
                AppPreferences.getInstance().setBoolean("back_from_landscape_mode", false);
            } else if (tabManager.getTabLayout().getSelectedTabPosition() == 1) {
                tab2Fragment.sendListsRequests();
            }
        }

        Card360Application.getInstance().sendAnalyticsEvent("screen", "home");
        Card360Application.getInstance().getFirebaseAnalytics().setCurrentScreen(this, "home", null);
    }


    /**
     * The receiver is registered once, while the field is null, and only unregistered in
     * onDestroy.
     */
    private void registerRefreshReceiver() {
        if (refreshReceiver == null) {
            refreshReceiver = new RefreshReceiver();
            IntentFilter refreshFilter = new IntentFilter();
            refreshFilter.addAction(RefreshToken.REFRESH_SUCCESS);
            refreshFilter.addAction(RefreshToken.REFRESH_FAIL);

            // Not exported, so only broadcasts sent from within the app reach it, such as the ones
            // refreshWholeSession sends.
            ContextCompat.registerReceiver(this, refreshReceiver, refreshFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    /**
     * Handles the refresh result broadcast from refreshWholeSession in the same way as
     * onRefreshSuccess and onRefreshError.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Any action other than REFRESH_SUCCESS, including an empty one, is treated as a
            // failure.
            if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equalsIgnoreCase(RefreshToken.REFRESH_SUCCESS)) {
                Log.v(TAG, "[onRefreshSuccess]");
                runOnUiThread(() -> showLoadingView(false));
                isTokenRefreshing = false;
                // The flag is cleared before sendUpdateProfile, which returns early while it is
                // set.
                sendUpdateProfile();
            } else {
                runOnUiThread(() -> showLoadingView(false));
                // Missing codes read as -1, which causes no logout; only 401, 403 or 20 delete the
                // cards and log the user out.
                int responseCode = intent.getIntExtra(RefreshToken.RESPONSE_CODE, -1);
                Log.v(TAG, "[onRefreshError] Refresh failed: " + responseCode);
                if(responseCode == 401 || responseCode == 403 || responseCode == 20){
                    deleteCardAndLogout();
                }
                isTokenRefreshing = false;
            }
        }
    }

    @Override
    public void onRefreshSuccess(UserAPICredentials userAPICredentials) {
        Log.v(TAG, "[onRefreshSuccess]");
        runOnUiThread(() -> showLoadingView(false));
        isTokenRefreshing = false;
        sendUpdateProfile();
    }

    /**
     * Null entries are skipped; the list is emptied afterwards, so cancelled requests are not
     * cancelled again.
     */
    private void clearRequests() {
        for (BaseRequest request : requests) {
            if (request != null) {
                request.cancel();
            }
        }
        requests.clear();
    }

    protected Card360Application getApp() {
        return Card360Application.getInstance();
    }

    @Override
    public void onBackPressed() {
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            Fragment currentFragment = tabsAdapter.getItem(tabManager.getViewPager().getCurrentItem());
            if (currentFragment.isAdded()) {
                if (currentFragment != null
                        && currentFragment.getChildFragmentManager() != null
                        && currentFragment.getChildFragmentManager().getFragments() != null
                        && !currentFragment.getChildFragmentManager().getFragments().isEmpty()) {
                    if (!currentFragment.getChildFragmentManager().popBackStackImmediate()) {
                        super.onBackPressed();
                    }

                }
            }
        }
    }

    /**
     * Over-24 logged-in users log out directly; everyone else first deletes the card, and both
     * delete callbacks then continue to logout.
     */
    public void logout() {
        if (AppUser.isLoggedIn() && AppUser.getInstance().getLoggedUser().isOver24()) {
            requests.add(LogoutRequest.send(this));
        } else {
            requests.add(DeleteCardRequest.send(this));
        }
    }

    @Override
    public void onCardDeleted() {
        deleteCardAndLogout();
    }

    @Override
    public void onCardDeletingError() {
        deleteCardAndLogout();
    }

    /**
     * Removes every cached card except SLF cards, then sends the logout request whose callbacks
     * reset the session.
     */
    private void deleteCardAndLogout() {
        for (CardId id : DataCache.getInstance().getSortedCards()) {
            if (!id.type().equalsIgnoreCase(CardType.SLF.name())) {
                DataProvider.getInstance().deleteCardById(CardId.get(id.type(), id.id()));
            }
        }
        requests.add(LogoutRequest.send(this));
    }

    @Override
    public void onLogout() {
        removeToken();
        logoutAndSetFirstTab();
    }

    @Override
    public void onLogoutError() {
        removeToken();
        logoutAndSetFirstTab();
    }

    /**
     * Clears the user and the server connection, then reloads every tab and shows home on the UI
     * thread, since logout callbacks may arrive off it.
     */
    private void logoutAndSetFirstTab() {
        AppUser.getInstance().clearLoggedUser();
        ServerConnection.resetConnection(HomeActivity.this);
        runOnUiThread(() -> {
            reloadViews();
            tabManager.selectTab(0);
        });
    }

    /**
     * Does nothing when no user is logged in; otherwise it sends the device id, user id and
     * Firebase token so the server drops this device's push token.
     */
    private void removeToken() {
        if (AppUser.isLoggedIn()) {
            requests.add(RemovePushTokenRequest.send(this, SharedPreferencesHelper.getDeviceId(), AppUser.getInstance().getLoggedUser().getId().intValue(), FirebaseInstanceId.getInstance().getToken()));

        }
    }

    /**
     * Clears both GDPR flags so later resumes may refresh the session again.
     */
    private void proceedAfterGdprChecks() {
        isFirstRunWithGDPRCheck = false;
        isBackFromLoginWithGDPRCheck = false;
    }

    /**
     * Tries to carry existing device consent over to the signed-in user; only when that returns
     * false does the full consent flow start.
     */
    private void checkGdprForNewSignedInUser() {
        ConsentManager consents = ConsentManagerFactory.get();
        boolean gdprDone = consents.updateAnonymousDeviceIdConsentWithAccessId(false, success -> {
            if (success) {
                proceedAfterGdprChecks();
            }
        });
        if (!gdprDone) {
            // Denying consent deletes the cards, clears the user and closes the task; a consent
            // error also closes the task.
            consents.start(this, false, null, new ConsentManager.Callback() {
                @Override
                public void notifyConsentGranted(String version, boolean consentGivenEarlier) {
                    proceedAfterGdprChecks();
                }

                @Override
                public void notifyConsentDenied(String version, boolean consentGivenEarlier) {
                    deleteCardAndLogout();
                    AppUser.getInstance().clearLoggedUser();
                    finishAndRemoveTask();
                }

                @Override
                public void notifyOnError(int errorCode) {
                    finishAndRemoveTask();
                }

                @Override
                public void notifyPrivacyPoliciesSet(List<GdprNetwork> networks) {
                }

                // Opens an email chooser addressed to the given address, with the app's subject
                // and a body that includes a fixed string, the Android release, manufacturer,
                // product and screen size in pixels, for example "1080x2340".
                @Override
                public boolean userRequestsContact(String email) {
                    WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    Point size = new Point();
                    window.getDefaultDisplay().getRealSize(size);
                    String screenResolution = size.x + "x" + size.y;
                    Intent intent = Intent.createChooser(new Intent(Intent.ACTION_SENDTO)
                                    .setData(Uri.parse("mailto:"))
                                    .putExtra(Intent.EXTRA_EMAIL, new String[]{email})
                                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.consent_contact_email_subject))
                                    .putExtra(Intent.EXTRA_TEXT, getString(R.string.consent_contact_email_body, "4.5", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.PRODUCT, screenResolution)),
                            getString(R.string.consent_contact_email_chooser_title));
                    startActivity(intent);
                    return true;
                }
            });
        } else {
            Log.v(TAG, "All fine with gdpr.");
        }
    }

    @Override
    public void onLoadFullScreenFragment(Fragment fragment) {
        loadFullScreenFragment(fragment);
    }

    /**
     * Adds the fragment over the tabs with a back-stack entry, so onBackPressed's first pop
     * removes it.
     */
    protected void loadFullScreenFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_full_screen_additional_fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onSettingsLinkClicked(String link, String title) {
        if (link != null) {
            onLoadFullScreenFragment(WebViewFragment.newInstance(link, title));
        }
    }

    @Override
    public void onSettingsLinkClickedInOfflineMode(String link, String title) {
        if (link != null) {
            onLoadFullScreenFragment(WebViewFragment.newInstance(link, title, true, false));
        }
    }

    @Override
    public void onGoToRewards() {
        tabManager.selectTab(TAB_REWARDS);
    }

    /**
     * Stores the new user, keeping the previous one for comparison. A change in provisional status
     * or provisional verification downloads the card again; otherwise only the visible tab is
     * refreshed.
     */
    public void onProfile(User user) {
        User currentUser = AppUser.getInstance().getLoggedUser();
        AppUser.getInstance().setLoggedUser(user);
        if (AppUser.isLoggedIn()) {
            if ((currentUser != null && user != null)) {
                if (currentUser.isCardProvisional() != user.isCardProvisional()
                        || currentUser.isAhaVerifyingProvisionalCard() != user.isAhaVerifyingProvisionalCard()) {
                    requests.add(CardRequest.send(SharedPreferencesHelper.getDeviceId(), this));
                } else {
                    if (tabManager.getViewPager().getCurrentItem() == TAB_HOME) {
                        updateHomeViewHeader();
                        // The wallet is refreshed only when the user has just passed from not over
                        // 24 to over 24 while home is visible.
                        if (!currentUser.isOver24() && user.isOver24()) {
                            updateWalletFragment();
                        }
                    } else if (tabManager.getViewPager().getCurrentItem() == TAB_REWARDS) {
                        updateRewardViewHeader();
                    } else if (tabManager.getViewPager().getCurrentItem() == TAB_SETTINGS) {
                        profileFragment.reloadView();
                    }
                }
            }
        }
    }

    /**
     * Both header updates run on the UI thread because profile and card callbacks may arrive on
     * other threads.
     */
    private void updateHomeViewHeader() {
        runOnUiThread(() -> tab1Fragment.updateHomeViewHeader());
    }

    private void updateRewardViewHeader() {
        runOnUiThread(() -> tab2Fragment.updateViewHeader());
    }

    @Override
    public void onCard(EncryptedCardData cardData) {
        if (hasWindowFocus()) {
            CardId card360Id = CardId.get(CardType.Card360.name(), AppUser.getInstance().getLoggedUser().getUsername());
            // The content key joins user id, token and device id; Locale.US keeps the number
            // formatted with ASCII digits whatever the device locale.
            String cardContentKey = String.format(Locale.US, "%d%s%s", ServerConnection.getUserId(), ServerConnection.getToken(), SharedPreferencesHelper.getDeviceId());
            for (CardId id : DataCache.getInstance().getSortedCards()) {
                if (id.type().equalsIgnoreCase(CardType.Card360.name())) {
                    DataProvider.getInstance().deleteCardById(CardId.get(id.type(), id.id()));
                }
            }
            Card card = ContentParser.getInstance().getCardFromCardResponse(card360Id, cardData, cardContentKey);
            // A parsed card with no type is stored as a Card360 card.
            if (TextUtils.isEmpty(card.getType())) {
                card.setType(CardType.Card360.name());
            }
            verifyCard(card, card360Id);
        }
    }

    /**
     * A null card or a failed insert logs the user out; a stored card is checked next with
     * IsCardActiveRequest, whose callbacks follow below.
     */
    private void verifyCard(Card card, CardId cardId) {
        if (card != null) {
            if (card.getCardId() == null || !card.getCardId().equals("")) {
                card.setCardId(cardId.id());
            }
            if (Card360Application.getInstance().getDataProvider().insertCard(card)) {
                requests.add(IsCardActiveRequest.send(this));
            } else {
                logout();
            }
        } else {
            logout();
        }
    }

    @Override
    public void onCardError(DownloadCardMessage message) {
        logout();
    }

    @Override
    public void onActiveCardSuccess(ServerDate serverDate) {
        runOnUiThread(() -> {
            AppPreferences.getInstance().setString("PREFS_SERVER_DATE", serverDate.getDate());
            updateWalletFragment();
            if (tabManager.getViewPager().getCurrentItem() == TAB_REWARDS) {
                tab2Fragment.sendListsRequests();
            }
            if (tabManager.getViewPager().getCurrentItem() == 0) {
                updateHomeViewHeader();
            }
        });
    }

    @Override
    public void onProvisionalCardExpired() {
        showProvisionalCardExpiredDialog();
    }

    @Override
    public void onCardExpired() {
        showCardExpiredDialog();
    }

    @Override
    public void onActiveCardError() {
        logout();
    }

    @Override
    public void onCardAssignedToOtherDevice() {
    }

    @Override
    public void onConnectionError() {
    }

    @Override
    public void onCardUpdate() {
        CardRequest.send(SharedPreferencesHelper.getDeviceId(), this);
    }

    public void updateWalletFragment() {
        tab1Fragment.updateWalletFragment();
    }

    @Override
    public void onRefreshError(int responseCode) {
        runOnUiThread(() -> showLoadingView(false));
        Log.v(TAG, "[onRefreshError] Refresh failed: " + responseCode);
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_FORBIDDEN || responseCode == 20) {
            deleteCardAndLogout();
        }
        isTokenRefreshing = false;
    }


    /**
     * Skipped during a token refresh. The profile is loaded on an IO thread and delivered to
     * onProfile or onProfileError on the main thread; the subscription is tied to the tab-scoped
     * container, so leaving the tab disposes it.
     */
    public void sendUpdateProfile() {
        if (isTokenRefreshing) {
            return;
        }
        getCompositeDisposable().add(updateProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onProfile, this::onProfileError));
    }

    /**
     * Shows the error message from ProfileRequest as a long toast.
     */
    private void onProfileError(Throwable throwable) {
        Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Wraps the callback-based ProfileRequest in a Single and tracks the request so clearRequests
     * can cancel it.
     */
    private Single<User> updateProfile() {
        return Single.create(emitter -> requests.add(ProfileRequest.send(new ProfileRequest.Listener() {

            @Override
            public void onProfile(User loggedUser) {
                emitter.onSuccess(loggedUser);
            }

            @Override
            public void onProfileError(String message) {
                emitter.onError(new Throwable(message));
            }

            // A connection error emits nothing, so the Single stays pending until the container
            // disposes it.
            @Override
            public void onConnectionError() {

            }
        })));
    }

    @Override
    public void onRemovePushTokenSuccess() {

    }

    @Override
    public void onRemovePushTokenError() {

    }

    /**
     * Called both directly and through runOnUiThread; callers off the main thread must use the
     * latter because this changes a view.
     */
    private void showLoadingView(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the consent flow for the variant in gdpr_variant_vvv, but only when at least one SLF
     * card is cached. Denial closes the task, while errors and grants are only logged.
     */
    private void checkVVVCardStatus() {
        boolean hasSlfCard = false;
        for (CardId id : DataCache.getInstance().getSortedCards()) {
            if (id.type().equalsIgnoreCase(CardType.SLF.name())) {
                hasSlfCard = true;
                break;
            }
        }
        if (!hasSlfCard) {
            return;
        }
        ConsentManager consentManager = ConsentManagerFactory.get();
        // The observer only logs consent updates; it changes no state here.
        consentManager.addConsentObserver(new ConsentManager.ConsentVariantObserver() {
            @Override
            public void onConsentUpdated(boolean granted, String variantID) {
                Log.v(TAG, "[onConsentUpdated]");
            }

            @Override
            public void onConsentUpdated(boolean granted) {
                Log.v(TAG, "[onConsentUpdated]");
            }
        });
        consentManager.start(this, false, getString(R.string.gdpr_variant_vvv), new ConsentManager.Callback() {
            @Override
            public void notifyConsentGranted(String version, boolean hasConsentGivenAlready) {
                Log.v(TAG, "[consentGranted] version: " + version + ", consentGivenEarlier: " + hasConsentGivenAlready);
            }

            @Override
            public void notifyConsentDenied(String version, boolean hasConsentGivenAlready) {
                finishAndRemoveTask();
            }

            @Override
            public void notifyOnError(int errorCode) {
                Log.e(TAG, "notify Error : " + errorCode);
            }

            @Override
            public void notifyPrivacyPoliciesSet(List<GdprNetwork> networks) {
            }

            @Override
            public boolean userRequestsContact(String mailAddress) {
                WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Point size = new Point();
                window.getDefaultDisplay().getRealSize(size);
                String screenResolution = size.x + "x" + size.y;
                Intent intent = Intent.createChooser(new Intent(Intent.ACTION_SENDTO)
                                .setData(Uri.parse("mailto:"))
                                .putExtra(Intent.EXTRA_EMAIL, new String[]{mailAddress})
                                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.consent_contact_email_subject))
                                .putExtra(Intent.EXTRA_TEXT, getString(R.string.consent_contact_email_body, "4.5", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.PRODUCT, screenResolution)),
                        getString(R.string.consent_contact_email_chooser_title));
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Reloads the home tab so its teaser matches current data.
     */
    public void updateTeaserInHome() {
        tab1Fragment.reloadView();
    }


}
