/*
 * Hosts a three-tab pager plus an overlay container above it, where child screens such as login,
 * experience details, web pages and activation are stacked on the child back stack. Subclasses
 * fill the adapter in initFragments and react to tabs opened from push notifications. The base
 * class builds the TabManager in onCreateView. It opens on the center tab unless preSetTab stored
 * a tab beforehand. Tab-selection methods pop one overlay so the chosen tab shows again.
 */
package at.ixronex.card360.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.activation.ActivationFragment;
import at.ixronex.card360.activities.ExperienceActivity;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.util.TabManager;
import at.ixronex.card360.util.TabsAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

public abstract class BaseTabFragment extends Fragment implements
        RewardsFragment.ListHeaderListener,
        ExperiencesFragment.Listener,
        QuestsFragment.ListHeaderListener,
        LoginFragment.OnOpenWebViewListener {

    public static final int LEFT_TAB = 0;
    public static final int CENTER_TAB = 1;
    public static final int RIGHT_TAB = 2;

    @BindView(R.id.fl_additional_fragment_container)
    protected FrameLayout flAdditionalFragmentContainer;

    private ExperiencesFragment experienceFragment;
    private ExperienceDetailsFragment experienceDetailsFragment;
    private LoginFragment loginFragment;

    private TabManager tabManager;

    private TabsAdapter tabsAdapter;

    /**
     * Sentinel -1 means no pending tab; any other value is applied once, by onCreateView or
     * onResume, then reset.
     */
    private int preSetTabNumber = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);

        ButterKnife.bind(this, view);

        tabsAdapter = new TabsAdapter(getChildFragmentManager());

        initFragments(tabsAdapter);

        // A tab preset before the view existed becomes the pager's starting tab, the subclass is
        // told, and the value is cleared so onResume does not apply it again.
        if (preSetTabNumber != -1) {
            tabManager = new TabManager(view, tabsAdapter, preSetTabNumber);
            openFromPushNotification(this.preSetTabNumber);
            preSetTabNumber = -1;
        } else {
            tabManager = new TabManager(view, tabsAdapter, CENTER_TAB);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Apply a tab that was preset while the view was not ready
        if (preSetTabNumber != -1 && tabManager != null) {
            tabManager.selectTab(preSetTabNumber);
            openFromPushNotification(this.preSetTabNumber);
            preSetTabNumber = -1;
        }
    }

    @Override
    public void onProceedToLogin(int step) {
        // Step 1 overlays a login screen that reports link clicks back here. Step 2 adds
        // activation through the app navigator into the same container, with success routed to the
        // subclass. Other steps only switch a Tab1Fragment to the right tab.
        switch (step) {
            case 1:
                loginFragment = new LoginFragment();
                loginFragment.setOnOpenWebViewListener(this);
                loadFragmentOverTab(loginFragment);
                break;
            case 2:
                Card360Application.getInstance().navigator().addFragment(
                        ActivationFragment.newInstance(() -> this.handleVVVActivationSuccess()),
                        R.id.fl_additional_fragment_container,
                        true);
                break;
            default:
                // The ViewPager's child count is the number of page views it currently holds, not
                // the adapter's page count.
                if (this instanceof Tab1Fragment && tabManager.getViewPager().getChildCount() > 2) {
                    tabManager.selectTab(RIGHT_TAB);
                }
                break;

        }
    }

    @Override
    public void onProceedToUserExperiences() {
        Intent intent = new Intent(getActivity(), ExperienceActivity.class);
        intent.putExtra("url", getString(R.string.experiences_link));
        startActivity(intent);
    }

    @Override
    public void onExperienceItemClick(Bundle itemBundle) {
        experienceDetailsFragment = new ExperienceDetailsFragment();
        experienceDetailsFragment.setArguments(itemBundle);
        loadFragmentOverTab(experienceDetailsFragment);
    }

    protected void loadFragmentOverTab(Fragment fragment) {
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        // The tag joins the class name with the arguments' string form, so a fragment whose tag
        // already exists is not added a second time. Null arguments give a "null" suffix.
        String tag = fragment.getClass().getName() + fragment.getArguments();
        Fragment oldFragment = getChildFragmentManager().findFragmentByTag(tag);
        if (oldFragment == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_additional_fragment_container, fragment, tag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Unlike the one-argument form, this adds even when the tag already exists and uses a plain
     * commit, which throws if state was already saved.
     */
    protected void loadFragmentOverTab(Fragment fragment, String tag) {
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }

        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fl_additional_fragment_container, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    public boolean ifChildWebViewWithTagExists(String tag) {
        // The child fragment manager is only usable while attached, so a detached fragment reports
        // false.
        if (isAdded()) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment instanceof WebViewFragment) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onLinkClick(String link) {
        if (link != null) {
            WebViewFragment webViewFragment = WebViewFragment.newInstance(
                    link,
                    "",
                    true,
                    false);
            loadFragmentOverTab(webViewFragment);
        }
    }

    public abstract void openFromPushNotification(int tabNumber);

    /**
     * Does nothing before onCreateView has built the TabManager; otherwise it also removes the
     * topmost overlay.
     */
    public void selectTab(int tabNumber) {
        if (tabManager == null) {
            return;
        }

        tabManager.selectTab(tabNumber);

        // getChildFragmentManager throws when the fragment is not attached, so the pop runs only
        // for an attached, visible fragment.
        if (isAdded() && !isDetached() && isVisible() && getActivity() != null) {
            try {
                getChildFragmentManager().popBackStack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only records the tab; selection happens in the next onCreateView or onResume.
     */
    public void preSetTab(int tabNumber) {
        this.preSetTabNumber = tabNumber;
    }

    public void setCenterTab() {
        if (tabManager != null) tabManager.selectTab(CENTER_TAB);
        // Pops a single overlay entry, and only while resumed.
        if (isResumed()) getChildFragmentManager().popBackStack();
    }

    public void setRightTab() {
        if (tabManager != null) tabManager.selectTab(RIGHT_TAB);
        if (isResumed()) getChildFragmentManager().popBackStack();
    }

    public abstract void reloadView();

    protected abstract void initFragments(TabsAdapter tabsAdapter);

    protected abstract void handleVVVActivationSuccess();

    @Override
    public void onGoToRewards() {
        setCenterTab();
    }

    public TabManager getTabManager() {
        return tabManager;
    }

    /**
     * Creates an adapter lazily if asked before onCreateView; onCreateView always installs a fresh
     * one anyway.
     */
    protected TabsAdapter getTabsAdapter() {
        if (tabsAdapter == null) {
            tabsAdapter = new TabsAdapter(getChildFragmentManager());
        }
        return tabsAdapter;
    }

}
