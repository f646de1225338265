/*
 * Hosts the home screen: a teaser header fragment on top and a news list filled by the shared home
 * presenter. The presenter is attached in onCreateView and onResume and detached in onPause, and
 * it calls back updateNews or showNewsLoadingError. Content-change events refresh the top pager
 * through the data provider's runAsync, whose result is posted back with runOnUiThread. A one-shot
 * 5-second Timer, routed through mHandler, marks the page as scrolled and stops itself. Teaser and
 * news clicks go to the host's Listener, except quest or reward links tapped while logged out,
 * which open in a browser.
 */
package at.ixronex.card360.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.ixronex.card360.R;
import at.ixronex.card360.adapter.NewsAdapter;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.cache.DataCache;
import at.ixronex.card360.fragments.teaser.TeaserFragment;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.home.HomeContract;
import at.ixronex.card360.home.HomePresenter;
import at.ixronex.card360.models.NewsData;
import at.ixronex.card360.notification.ContentChangePublisher;
import at.ixronex.card360.notification.IUpdateContent;
import at.ixronex.card360.notification.Notifier;
import at.ixronex.card360.provider.DataProvider;
import at.ixronex.card360.util.AppPreferences;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.ServerConnection;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends Fragment implements IUpdateContent, NewsAdapter.Listener, HomeContract.View, TeaserFragment.HeaderInteractionListener {


    /**
     * Path fragments that, together with REWARDS_URL, mark links opened outside the app when no
     * user is logged in.
     */
    private static final String QUESTS_URL = "/plus/quests";

    private static final String REWARDS_URL = "/plus/rewards";
    @BindView(R.id.news_list)
    protected RecyclerView lvNews;
    @BindView(R.id.container_header)
    protected LinearLayout headerContainer;
    /**
     * Static, so the value is shared by all instances and outlives this fragment. It is only ever
     * set to true here.
     */
    public static boolean isInfoHudVisible;
    /**
     * Set once the 5-second timer has fired. After that, onResume no longer starts a new timer.
     */
    private boolean mPageScrolled;
    private Timer timer = new Timer();
    /**
     * Read by the timer task when it fires. Clearing it, as onPause and onDestroy do, makes the
     * task stop the timer instead of posting a message.
     */
    private boolean isTimerRunning;
    /**
     * Posts to the looper of the thread that creates the fragment. Every message, whatever its
     * code, ends in updateUi.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            updateUi();
        }
    };
    private boolean isUserLoggedIn;
    /**
     * Host callbacks. Every forward checks for null, so clicks are dropped until setListener is
     * called.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shared presenter: takeView and dropView must pair up with resume and pause so it never calls
     * a paused view.
     */
    private final HomeContract.Presenter presenter = HomePresenter.get();

    private TeaserFragment teaserFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The registration lasts until onDestroyView unregisters it.
        ContentChangePublisher.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (!AppPreferences.isInitialised()) {
            AppPreferences.init(getActivity());
        }

        View v = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, v);

        // The view is attached before loadNews, so the presenter has a target for its result.
        presenter.takeView(this);
        presenter.loadNews();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Counts every view creation, not only app starts.
        updateAppStartCounter();

        // Starts the header with 0 points. updateHeaderViewForLoggedUser later pushes the real
        // value.
        teaserFragment = TeaserFragment.newInstance(0, this);
        getChildFragmentManager().beginTransaction().replace(R.id.container_header, teaserFragment).commit();
        updateTopContentPagerAsync();
    }

    /**
     * Reads the stored counter and writes it back plus one, e.g. 4 becomes 5.
     */
    private void updateAppStartCounter() {
        final int appStartCounter = SharedPreferencesHelper.getAppStartCounter();
        SharedPreferencesHelper.updateAppStartCounter(appStartCounter + 1);
    }

    @Override
    public void onDestroyView() {
        ContentChangePublisher.getInstance().unregister(this);
        super.onDestroyView();
    }

    protected void updateTopContentPagerAsync() {
        // The refresh is handed to the data provider's runAsync, not run inline.
        getDataProvider().runAsync(updateNewsTask());
    }

    protected Runnable updateNewsTask() {
        return new Runnable() {
            @Override
            public void run() {
                // The pager content is refreshed first, so the stored sort order is read
                // afterwards.
                getDataProvider().updateTopPagerContent();

                sortAndUpdateUI();
            }
        };
    }

    private void sortAndUpdateUI() {

        final List<String> sortedCardIds = getSortedList();

        final List<String> sortedCardTypes = SharedPreferencesHelper.getSortedCardTypes();

        notifyUI(sortedCardTypes, sortedCardIds);
    }

    private List<String> getSortedList() {
        final List<String> sortedCardIds = SharedPreferencesHelper.getSortedCardIds();

        return sortedCardIds;
    }

    protected void notifyUI(final List<String> sortedCardTypes, final List<String> sortedCardIds) {

        // Only the info HUD flag is updated here: it is raised when the sidebar setting is on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SharedPreferencesHelper.getInfoHudStateHomeSidebarSettings()) {
                    isInfoHudVisible = true;
                }
            }
        });
    }

    private DataCache getDataCache() {
        return Card360Application.getInstance().getDataCache();
    }

    private DataProvider getDataProvider() {
        return Card360Application.getInstance().getDataProvider();
    }

    /**
     * Stops the timer so that no task fires after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        isTimerRunning = false;
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        super.onDestroy();
    }

    /**
     * Falls back to Notifier's current activity when this fragment is detached. If both are null,
     * the runnable is dropped without running.
     */
    protected void runOnUiThread(final Runnable runnable) {
        if (runnable == null) {
            return;
        }

        if (getActivity() == null) {
            if (Notifier.getInstance().getActivity() != null) {
                Notifier.getInstance().getActivity().runOnUiThread(runnable);
            }
        } else {
            getActivity().runOnUiThread(runnable);
        }
    }

    @Override
    public void updateCard(final String id) {
        updateTopContentPagerAsync();
    }

    @Override
    public void updateNews() {
        updateTopContentPagerAsync();
    }

    private void updateUi() {
        // Uses getActivity directly, so this assumes the fragment is still attached when the
        // message arrives.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPageScrolled = true;
                isTimerRunning = false;
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    // The timer is nulled so that onResume's null check sees it as stopped.
                    timer = null;
                }
            }
        });
    }

    /**
     * Schedules one task 5000 ms ahead on the current timer. The timer must be non-null, which
     * onResume ensures before calling.
     */
    private void startSwitcher() {
        isTimerRunning = true;

        timer.schedule(new TimerTask()
        {
            @Override
            public void run() {
                // If onPause ran during the delay, the flag is false and the task tears the timer
                // down instead of notifying. For example, a pause after 2 s gives a null timer at
                // 5 s, and the next onResume starts a fresh one.
                if (isTimerRunning) {
                    mHandler.obtainMessage(1).sendToTarget();
                } else {
                    if (!isTimerRunning) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                    }
                }
            }
        }, 5000L);
    }


    @Override
    public void onResume() {
        super.onResume();

        presenter.takeView(this);
        ServerConnection.initServerConnection(getContext());

        // Restarts only when no timer exists and the 5-second event has not yet fired.
        if (timer == null && !mPageScrolled) {
            timer = new Timer();
            startSwitcher();
        }
    }

    @Override
    public void onPause() {
        isTimerRunning = false;

        presenter.dropView();
        super.onPause();
    }


    // listener method for the news adapter
    @Override
    public void onNewsClicked(String url, String title) {
        // For example, a logged-out tap on a link containing "/plus/quests" goes to the browser
        // branch, while a logged-in tap goes to the listener.
        boolean isUserNull = AppUser.getInstance().getLoggedUser() == null;
        if (isUserNull && isQuestOrRewardUrl(url)) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A fixed browser package is tried first. On ActivityNotFoundException, the package is
            // cleared so that any handler can open the link; if none exists, the tap is ignored.
            intent.setPackage("com.android.chrome");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                try {
                    intent.setPackage(null);
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        } else {
            if (listener != null) {
                listener.onProceedToNewsDetails(url, title);
            }
        }
    }

    private boolean isQuestOrRewardUrl(String url) {
        // An empty or null URL never counts as a quest or reward link.
        return !TextUtils.isEmpty(url)
                && (url.contains(QUESTS_URL) || url.contains(REWARDS_URL));
    }

    public void updateHeaderViewForLoggedUser(final int points) {
        // Creates a teaser when none exists yet. That instance is not added to the header
        // container here; it only receives the point value.
        if (teaserFragment == null) {
            teaserFragment = TeaserFragment.newInstance(points, this);
        }
        teaserFragment.update(points);
    }


    // display news list
    @Override
    public void updateNews(List<NewsData> news) {
        // A new adapter and layout manager are set on every call, replacing the previous list
        // state.
        NewsAdapter adapter = new NewsAdapter(getContext(), this);
        lvNews.setLayoutManager(new LinearLayoutManager(getContext()));
        lvNews.setAdapter(adapter);

        adapter.setData(news);
    }

    @Override
    public void showNewsLoadingError(Integer errorCode) {
        // Shows the toast only while the fragment is added, visible and not detached, so late
        // presenter callbacks show nothing.
        if (getContext() != null && isVisible() && isAdded() && !isDetached()) {
            Toast.makeText(getContext()
                    , getString(R.string.home_news_loading_error, errorCode)
                    , Toast.LENGTH_LONG).show();
        }
    }

    //teaser listener
    @Override
    public void onProceedToLogin(int backgroundResource) {
        if (listener != null) {
            listener.onProceedToLogin(backgroundResource);
        }
    }

    @Override
    public void onOpenUserExperience() {
        if (listener != null) {
            listener.onOpenUserExperience();
        }
    }

    @Override
    public void onGoToRewards() {
        if (listener != null) {
            listener.onGoToRewards();
        }
    }

    @Override
    public void updateWebView() {

    }

    interface Listener {
        void onProceedToNewsDetails(String url, String title);

        void onProceedToLogin(int backgroundResource);

        void onOpenUserExperience();

        void onGoToRewards();
    }
}
