/*
 * Keeps a pager's fragments and tab layouts in two lists that addFragment fills together; the
 * pager reads pages through getItem and getCount, and TabManager reads each tab's layout once
 * while building the tabs.
 */
package at.ixronex.card360.util;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a tab pager, in the order they were added, each with the layout of its tab.
 */
public class TabsAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Index i holds the tab layout of page i.
     */
    private final List<Integer> tabLayouts = new ArrayList<>();

    public TabsAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment, @LayoutRes int tabLayout) {
        fragments.add(fragment);
        tabLayouts.add(tabLayout);
        // Pages added after TabManager is built get no tab, because TabManager adds tabs only in
        // its constructor.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @LayoutRes
    int getTabLayout(int position) {
        return tabLayouts.get(position);
    }
}
