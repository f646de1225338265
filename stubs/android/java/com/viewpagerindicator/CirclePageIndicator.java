// Stand-in for the outside ViewPagerIndicator library (no Maven registry here serves it as a jar
// or aar), written from the app's use: a row of page dots bound to an androidx ViewPager.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Draws one circle per page of the bound pager, centred in the view: the current page's circle
 * filled, the others as outlines. Page events of the pager are passed on to the listener set with
 * setOnPageChangeListener.
 */
public class CirclePageIndicator extends View {

    /**
     * Fixed sizes and a single gray colour are used for every indicator. The library's
     * CirclePageIndicator takes its radius, colours and stroke from XML attributes and styles,
     * which this stub ignores.
     */
    private static final float RADIUS_DP = 4f;
    private static final float GAP_DP = 8f;
    private static final float STROKE_DP = 1f;
    private static final int COLOR = Color.GRAY;

    private final float radius;
    private final float gap;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    // Passes the bound pager's events on to listener and moves the filled circle.
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (listener != null) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
            if (listener != null) {
                listener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    };

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = RADIUS_DP * density;
        gap = GAP_DP * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(COLOR);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(STROKE_DP * density);
        strokePaint.setColor(COLOR);
    }

    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = view;
        // The library throws IllegalStateException when the pager has no adapter. This stub
        // accepts such a pager and draws nothing while the page count is 0.
        viewPager.addOnPageChangeListener(pageListener);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int pageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        float stroke = strokePaint.getStrokeWidth();
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
            + count * 2 * radius + Math.max(0, count - 1) * gap + stroke);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + stroke);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float rowWidth = count * 2 * radius + (count - 1) * gap;
        float x = getPaddingLeft() + (contentWidth - rowWidth) / 2 + radius;
        float y = getPaddingTop() + contentHeight / 2;
        for (int page = 0; page < count; page++) {
            // The filled circle jumps only when a page is selected. By default the library moves
            // it along with the scroll offset.
            canvas.drawCircle(x, y, radius, page == currentPage ? fillPaint : strokePaint);
            x += 2 * radius + gap;
        }
    }
}
