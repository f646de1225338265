package at.ixronex.card360.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that reports a tap on it as a click on its current page. A swipe is no tap, so it
 * only turns the page.
 */
public class ClickableViewPager extends ViewPager {

    private OnItemClickListener onItemClickListener;

    private final GestureDetector tapDetector;

    public ClickableViewPager(Context context) {
        this(context, null);
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(getCurrentItem());
                }
                return true;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watches every touch, also those the pages handle themselves.
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
