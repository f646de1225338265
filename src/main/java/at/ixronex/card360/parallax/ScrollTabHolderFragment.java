package at.ixronex.card360.parallax;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A page below a parallax header. It reports its scrolling to mScrollTabHolder, the holder of the
 * header, and follows the header through adjustScroll.
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    @Override
    public void onScroll(View view, int firstVisibleItem) {
        // A page only reports its scrolling; it does not react to it.
    }
}
