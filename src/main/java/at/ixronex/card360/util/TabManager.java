package at.ixronex.card360.util;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import at.ixronex.card360.R;
import at.ixronex.card360.widgets.CustomViewPager;

/**
 * Joins the pager (@id/pager) and the TabLayout (@id/tabs) below the given view: one tab per page
 * of the adapter, shown with the page's tab layout. Tapping a tab turns the pager to its page, and
 * turning the pager selects the page's tab.
 */
public class TabManager {

    private final CustomViewPager viewPager;
    private final TabLayout tabLayout;

    public TabManager(View root, TabsAdapter tabsAdapter) {
        this(root, tabsAdapter, 0);
    }

    public TabManager(View root, TabsAdapter tabsAdapter, int selectedTab) {
        viewPager = root.findViewById(R.id.pager);
        tabLayout = root.findViewById(R.id.tabs);

        // Every page keeps its view, so the views that the app updates while off screen are the
        // ones shown.
        viewPager.setOffscreenPageLimit(Math.max(1, tabsAdapter.getCount() - 1));
        viewPager.setAdapter(tabsAdapter);
        for (int i = 0; i < tabsAdapter.getCount(); i++) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabsAdapter.getTabLayout(i)), false);
        }
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        viewPager.setCurrentItem(selectedTab, false);
        selectTab(selectedTab);
    }

    /**
     * Selects the tab and turns the pager to its page. A position without a tab is ignored.
     */
    public void selectTab(int position) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            tab.select();
        }
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public CustomViewPager getViewPager() {
        return viewPager;
    }
}
