package at.ixronex.card360.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With paging off the pager takes no touch at all; it then turns only through setCurrentItem.
     */
    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only with paging on and nested as ViewPager inside a FrameLayout inside a ZoomLayout does
        // the zoom layout decide interception. Otherwise the pager never intercepts, so touches go to its
        // children.
        if (pagingEnabled && getParent() instanceof FrameLayout && getParent().getParent() instanceof ZoomLayout) {
            return ((ZoomLayout) getParent().getParent()).onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // this won't be called at all, unless a touch is intercepted by the underlying zoom layout
        return false;
    }
}
